/*
 * Runs the create_guids and synchronize client actions end to end as the demo user, then reads the
 * outcome straight from the core. guids reserves ids per entity, and change and sync build the
 * request JSON. stored, syncErrors and contents look up objects, System.SynchronizationError
 * records and file contents afterwards. The tests cover new, changed and deleted objects with a
 * file moved onto a document, a resent sync id, failed and dangling changes kept as error records,
 * and the 560 answers to malformed requests.
 */
package com.dravivo.webui.offline

import java.nio.charset.StandardCharsets

import scala.jdk.CollectionConverters._

import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test
import spray.json._

import com.dravivo.webui.TestServer

/** Offline synchronization through the client API: create GUIDs, then synchronize. */
class SynchronizeTest {
  private val core = TestServer.shared.runtime.getMainComponent.core
  private val system = core.createSystemContext()

  private def client() = { val c = new TestServer.Client(); c.login("demo", "Demo1!"); c }
  /**
   * Maps the answer's guids object to entity -> ids. An entity whose value is not an array maps to
   * an empty list instead of failing the pattern match.
   */
  private def guids(c: TestServer.Client, entities: (String, Int)*): Map[String, Seq[String]] = {
    val (status, json) = c.action("create_guids", JsObject("entities" -> JsObject(entities.map { case (e, n) => e -> JsNumber(n) }: _*)))
    assertEquals(200, status)
    json.fields("guids").asJsObject.fields.map { case (e, JsArray(ids)) => e -> ids.map(_.asInstanceOf[JsString].value); case (e, _) => e -> Nil }
  }
  /**
   * Each member is wrapped as {"value": v} under changes. Reusing a syncId is how the tests check
   * that a resent change is not applied again.
   */
  private def change(guid: String, syncId: String, members: (String, JsValue)*) =
    JsObject("guid" -> JsString(guid), "syncId" -> JsString(syncId), "changes" -> JsObject(members.map { case (m, v) => m -> JsObject("value" -> v) }: _*))
  /**
   * Always asks for returnObjects and no extra guids. deletes maps guid -> syncId, and files maps
   * an uploaded temporary document's id -> the target document's guid.
   */
  private def sync(c: TestServer.Client, changes: Seq[JsObject], deletes: Map[String, String] = Map.empty,
                   files: Map[String, String] = Map.empty): (Int, JsObject) =
    c.action("synchronize", JsObject("changes" -> JsArray(changes.toVector), "extraGuidsToRetrieve" -> JsArray(),
      "fileGuidMapping" -> JsObject(files.map { case (k, v) => k -> JsString(v) }), "returnObjects" -> JsBoolean(true),
      "deletes" -> JsObject(deletes.map { case (k, v) => k -> JsString(v) })))
  /**
   * None when the core finds no object for the id, which is how deleted and moved-away objects are
   * detected below.
   */
  private def stored(id: String) = Option(core.retrieveId(core.createSystemContext(), core.createDravivoIdentifier(id)))
  private def syncErrors(id: String) = core.retrieveXPathQuery(system, s"//System.SynchronizationError[ObjectId='$id']").asScala
  /** A file uploaded as a temporary document (guid=__sync__): its id, from the upload's answer. */
  private def uploadTemporary(c: TestServer.Client, text: String): String = {
    val answer = c.upload("guid=__sync__", "file.txt", text.getBytes(StandardCharsets.UTF_8), None).body.parseJson.asJsObject
    answer.fields("objects").asInstanceOf[JsArray].elements.head.asJsObject.fields("guid").asInstanceOf[JsString].value
  }
  /**
   * Requires the object to exist (stored(id).get) and decodes its file content as UTF-8.
   */
  private def contents(id: String) = new String(core.getFileDocumentContent(system, stored(id).get).readAllBytes(), StandardCharsets.UTF_8)

  @Test def synchronizesNewChangedAndDeletedObjectsAndAFile(): Unit = {
    val c = client()
    val ids = guids(c, "Sales.Customer" -> 1, "Sales.Order" -> 2, "Sales.Invoice" -> 1)
    val (customer, order, oldOrder, invoice) = (ids("Sales.Customer").head, ids("Sales.Order").head, ids("Sales.Order")(1), ids("Sales.Invoice").head)
    // oldOrder is created in its own earlier batch so that the delete in batch a2 has something to
    // remove.
    assertEquals(200, sync(c, Seq(change(oldOrder, "a1", "Amount" -> JsString("1.00"))))._1)
    assertTrue(stored(oldOrder).isDefined)

    val temp = uploadTemporary(c, "invoice text")
    // One batch creates a customer, an order pointing at it and an invoice pointing at the order.
    // It also deletes oldOrder and maps the uploaded temporary file onto the invoice.
    val (status, json) = sync(c, Seq(
      change(customer, "a2", "Name" -> JsString("Ann"), "Email" -> JsString("ann@example.com")),
      change(order, "a2", "Sales.Order_Customer" -> JsString(customer), "Amount" -> JsString("12.50")),
      change(invoice, "a2", "Name" -> JsString("invoice.txt"), "Sales.Invoice_Order" -> JsString(order))),
      deletes = Map(oldOrder -> "a2"), files = Map(temp -> invoice))
    assertEquals(200, status)
    assertEquals("Ann", stored(customer).get.getValue(system, "Name"))
    assertEquals(customer, stored(order).get.getValue(system, "Sales.Order_Customer").toString)
    assertEquals("invoice text", contents(invoice))
    assertTrue(stored(oldOrder).isEmpty)
    // The temporary document itself no longer exists once its content has moved to the invoice.
    assertTrue(stored(temp).isEmpty)
    assertTrue(json.fields("fileChangedDates").asJsObject.fields.contains(invoice))
    // Three objects come back, the ones changed in the batch; the deleted order is not among them.
    assertEquals(3, json.fields("objects").asInstanceOf[JsArray].elements.size)
    // the created GUIDs are known as objects now, and a synchronization sent again is not applied again
    assertTrue(core.retrieveXPathQuery(system, s"//System.OfflineCreatedGuids[Guid='$customer']").isEmpty)
    // The same syncId a2 as the applied batch, so the change of Name to Bob is ignored.
    sync(c, Seq(change(customer, "a2", "Name" -> JsString("Bob"))))
    assertEquals("Ann", stored(customer).get.getValue(system, "Name"))

    // a file mapped without a change of its document moves too
    val newer = uploadTemporary(c, "newer text")
    // A request with no changes and only a file mapping still moves the content and reports the
    // invoice in fileChangedDates.
    val (_, moved) = sync(c, Nil, files = Map(newer -> invoice))
    assertEquals("newer text", contents(invoice))
    assertTrue(stored(newer).isEmpty)
    assertTrue(moved.fields("fileChangedDates").asJsObject.fields.contains(invoice))
  }

  @Test def storesAFailedChangeAndDropsADanglingReference(): Unit = {
    val c = client()
    val ids = guids(c, "Sales.Customer" -> 2, "Sales.Order" -> 1)
    val (customer, unsynced, order) = (ids("Sales.Customer").head, ids("Sales.Customer")(1), ids("Sales.Order").head)
    // Batch b1 holds three changes. The first is a customer whose Name is 60 characters, over the
    // 50 allowed. The second is an order pointing at a customer guid that no change creates. The
    // third is an object with an offline guid and an explicit objectType.
    val (status, _) = sync(c, Seq(change(customer, "b1", "Name" -> JsString("x" * 60)),
      change(order, "b1", "Sales.Order_Customer" -> JsString(unsynced)),
      JsObject("guid" -> JsString("device-7"), "objectType" -> JsString("Sales.Customer"), "syncId" -> JsString("b1"),
        "changes" -> JsObject("Name" -> JsObject("value" -> JsString("Offline"))))))
    assertEquals(200, status)
    // The invalid customer is not stored. Its reason, type, member values as JSON and owning user
    // go into a SynchronizationError instead.
    assertTrue(stored(customer).isEmpty)
    val failed = syncErrors(customer).head
    assertTrue(failed.getValue(system, "Reason").toString.contains("at most 50 characters"))
    assertEquals("Sales.Customer", failed.getValue(system, "ObjectType"))
    assertEquals(JsObject("Name" -> JsString("x" * 60)), failed.getValue(system, "ObjectContent").toString.parseJson)
    assertEquals(core.retrieveXPathQuery(system, "//System.User[Name='demo']").get(0).getId(), failed.getValue(system, "System.owner"))
    assertTrue(stored(order).isEmpty)
    // The order's reference to the never-sent customer dangles, so the order fails as well. With
    // one member the reason uses the singular wording.
    assertTrue(syncErrors(order).head.getValue(system, "Reason").toString.contains("has a reference to other objects (Sales.Order_Customer)"))
    assertEquals(1, syncErrors("device-7").size)

    // an offline-made object's change sent again is skipped
    val offline = JsObject("guid" -> JsString("device-8"), "objectType" -> JsString("Sales.Customer"), "syncId" -> JsString("b2"),
      "changes" -> JsObject("Name" -> JsObject("value" -> JsString("Offline"))))
    sync(c, Seq(offline))
    sync(c, Seq(offline))
    // Sending the same batch twice still leaves one error record for device-8.
    assertEquals(1, syncErrors("device-8").size)
  }

  @Test def refusesMalformedRequests(): Unit = {
    val c = client()
    // A synchronize body with only an empty changes array is refused with 560, as is a change
    // without syncId and changes.
    assertEquals(560, c.action("synchronize", JsObject("changes" -> JsArray()))._1)
    assertEquals(560, sync(c, Seq(JsObject("guid" -> JsString("12"))))._1)
    // A count of zero is refused with an empty JSON body. A string count, a non-object entities
    // value and a system entity are refused too. Without a login the answer is 401.
    assertEquals((560, JsObject.empty), c.action("create_guids", JsObject("entities" -> JsObject("Sales.Customer" -> JsNumber(0)))))
    assertEquals(560, c.action("create_guids", JsObject("entities" -> JsObject("Sales.Customer" -> JsString("2"))))._1)
    assertEquals(560, c.action("create_guids", JsObject("entities" -> JsArray()))._1)
    assertEquals(560, c.action("create_guids", JsObject("entities" -> JsObject("System.OfflineCreatedGuids" -> JsNumber(1))))._1)
    assertEquals(401, new TestServer.Client().action("create_guids", JsObject("entities" -> JsObject("Sales.Order" -> JsNumber(1))))._1)
  }
}
