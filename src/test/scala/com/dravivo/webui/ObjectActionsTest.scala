/*
 * Exercises the object actions over the JSON action endpoint: session data, instantiate, commit,
 * validate, rollback, delete and retrieval, plus the checks on object hashes and read-only
 * members. Objects come from instantiate, whose answer holds the new guid in actionResult and the
 * object's state in objects. rawAction sends a whole request body, and commits use it to send that
 * state back in objects with member values under changes keyed by guid. action sends an action
 * name with params only.
 */
package com.dravivo.webui

import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test
import spray.json._
import spray.json.DefaultJsonProtocol._

class ObjectActionsTest {
  /**
   * Defaults to the admin user; the test fails here if login does not answer 200.
   */
  private def loggedIn(user: String = "admin", password: String = "Admin1!") = {
    val c = new TestServer.Client()
    assertEquals(200, c.login(user, password)._1)
    c
  }
  private def str(s: String) = JsString(s)
  /**
   * Builds the {"guids": [...]} params that commit, rollback and delete take.
   */
  private def guids(ids: String*) = JsObject("guids" -> JsArray(ids.map(str).toVector))

  /**
   * Returns the guid from actionResult along with the whole answer, so callers can take the state
   * from its objects.
   */
  private def create(c: TestServer.Client, entity: String): (String, JsObject) = {
    val (status, answer) = c.action("instantiate", JsObject("objectType" -> str(entity)))
    assertEquals(200, status)
    (answer.fields("actionResult").convertTo[String], answer)
  }

  /** The object as the answer's state gives it (for a new object: its values before the changes). */
  private def stateObject(answer: JsObject, guid: String) =
    // Throws if the answer's objects hold no entry with that guid.
    answer.fields("objects").asInstanceOf[JsArray].elements.map(_.asJsObject).find(_.fields("guid") == str(guid)).get

  @Test def sessionDataLoginAndLogout(): Unit = {
    val c = loggedIn()
    val (status, data) = c.action("get_session_data")
    assertEquals(200, status)
    assertEquals(str("admin"), data.fields("user").asJsObject.fields("name"))
    assertEquals(200, c.action("logout")._1)
    // After logout, keepalive answers 401 because the session has ended.
    assertEquals(401, c.action("keepalive")._1)
  }

  @Test def createChangeCommitAndReadBack(): Unit = {
    val c = loggedIn()
    val (guid, answer) = create(c, "Sales.Customer")
    val created = stateObject(answer, guid)
    // Commit gets the new object's state in objects and the member values in changes; params name
    // the guids to commit.
    val (status, commitAnswer) = c.rawAction(JsObject(
      "action" -> str("commit"), "params" -> guids(guid),
      "objects" -> JsArray(created),
      "changes" -> JsObject(guid -> JsObject("Name" -> JsObject("value" -> str("Ada")), "Status" -> JsObject("value" -> str("Inactive"))))))
    assertEquals(200, status, commitAnswer.prettyPrint)
    assertEquals(JsArray(str(guid)), commitAnswer.fields("committed"))

    val (_, byPath) = {
      val (orderGuid, orderAnswer) = create(c, "Sales.Order")
      // A reference member is set by sending the referenced object's guid as its value.
      c.rawAction(JsObject("action" -> str("commit"), "params" -> guids(orderGuid),
        "objects" -> JsArray(stateObject(orderAnswer, orderGuid)),
        "changes" -> JsObject(orderGuid -> JsObject("Sales.Order_Customer" -> JsObject("value" -> str(guid))))))
      // Reverse direction: the orders whose Sales.Order_Customer points at this customer; the
      // customer is new, so there is exactly one.
      c.action("retrieve_by_path", JsObject("id" -> str(guid), "path" -> str("Sales.Order_Customer"), "direction" -> str("reverse")))
    }
    val orders = byPath.fields("mxobjects").asInstanceOf[JsArray].elements
    assertEquals(1, orders.size)
    val reference = orders.head.asJsObject.fields("attributes").asJsObject.fields("Sales.Order_Customer").asJsObject.fields("value")
    assertEquals(str(guid), reference)
  }

  @Test def failedValidationAnswers551WithTheMessages(): Unit = {
    val c = loggedIn()
    val (guid, answer) = create(c, "Sales.Customer")
    // Committed with no changes, the customer lacks a Name, so commit answers 551 with an entry in
    // datavalidation.
    val (status, result) = c.rawAction(JsObject("action" -> str("commit"), "params" -> guids(guid),
      "objects" -> JsArray(stateObject(answer, guid))))
    assertEquals(551, status)
    val validation = result.fields("datavalidation").asInstanceOf[JsArray].elements.head.asJsObject
    assertEquals(str(guid), validation.fields("guid"))
    assertTrue(validation.fields("errorFields").prettyPrint.contains("A customer needs a name."))

    // The validate action on the same state answers 200.
    val (validateStatus, _) = c.rawAction(JsObject("action" -> str("validate"), "objects" -> JsArray(stateObject(answer, guid))))
    assertEquals(200, validateStatus)
  }

  @Test def rollbackAndDelete(): Unit = {
    val c = loggedIn()
    val (guid, answer) = create(c, "Sales.Customer")
    val created = stateObject(answer, guid)
    c.rawAction(JsObject("action" -> str("commit"), "params" -> guids(guid), "objects" -> JsArray(created),
      "changes" -> JsObject(guid -> JsObject("Name" -> JsObject("value" -> str("Grace"))))))
    // The rollback request carries a pending change for the guid; its answer lists the guid under
    // rolledback and drops it from changes.
    val (rbStatus, rolledBack) = c.rawAction(JsObject("action" -> str("rollback"), "params" -> guids(guid),
      "changes" -> JsObject(guid -> JsObject("Name" -> JsObject("value" -> str("Changed"))))))
    assertEquals(200, rbStatus)
    assertEquals(JsArray(str(guid)), rolledBack.fields("rolledback"))
    assertFalse(rolledBack.fields("changes").asJsObject.fields.contains(guid))

    val (deleteStatus, deleted) = c.action("delete", guids(guid))
    assertEquals(200, deleteStatus)
    assertEquals(JsArray(str(guid)), deleted.fields("deleted"))
    // Committing a deleted object fails with 560.
    val (commitStatus, commitAnswer) = c.action("commit", guids(guid))
    assertEquals(560, commitStatus)
  }

  @Test def memberDefaults(): Unit = {
    val c = loggedIn()
    val (guid, answer) = create(c, "Sales.Order")
    val members = stateObject(answer, guid).fields("attributes").asJsObject.fields
    // a Boolean without a default in the model starts as false; the AutoNumber is read-only
    assertEquals(JsObject("value" -> JsFalse, "readonly" -> JsFalse), members("Paid"))
    assertEquals(JsTrue, members("Number").asJsObject.fields("readonly"))
    // An order with only its default values commits without changes.
    assertEquals(200, c.rawAction(JsObject("action" -> str("commit"), "params" -> guids(guid), "objects" -> JsArray(stateObject(answer, guid))))._1)
    // Finding the order with Paid = false() shows that the default false was stored.
    val (_, unpaid) = c.action("retrieve_by_xpath", JsObject("xpath" -> str(s"//Sales.Order[Paid = false()][id = $guid]"), "schema" -> JsObject()))
    assertEquals(1, unpaid.fields("mxobjects").asInstanceOf[JsArray].elements.size)
  }

  @Test def wrongObjectHashIsRefused(): Unit = {
    val c = loggedIn()
    val (guid, answer) = create(c, "Sales.Customer")
    // Any hash other than the one the server sent makes the commit fail with 560.
    val tampered = JsObject(stateObject(answer, guid).fields + ("hash" -> str("AAAA")))
    assertEquals(560, c.rawAction(JsObject("action" -> str("commit"), "params" -> guids(guid), "objects" -> JsArray(tampered)))._1)
  }

  @Test def readOnlyMemberNeedsAChangeHash(): Unit = {
    val admin = loggedIn()
    val (guid, answer) = create(admin, "Sales.Customer")
    admin.rawAction(JsObject("action" -> str("commit"), "params" -> guids(guid), "objects" -> JsArray(stateObject(answer, guid)),
      "changes" -> JsObject(guid -> JsObject("Name" -> JsObject("value" -> str("Linus"))))))
    val user = loggedIn("demo", "Demo1!")
    // The demo user sends changes with no objects entry: a change to Email is accepted.
    assertEquals(200, user.rawAction(JsObject("action" -> str("commit"), "params" -> guids(guid),
      "changes" -> JsObject(guid -> JsObject("Email" -> JsObject("value" -> str("l@example.org"))))))._1)
    // A change to Status in the same form is refused with 560.
    assertEquals(560, user.rawAction(JsObject("action" -> str("commit"), "params" -> guids(guid),
      "changes" -> JsObject(guid -> JsObject("Status" -> JsObject("value" -> str("Inactive"))))))._1)
  }

  @Test def stateDropsObjectsTheClientNoLongerNeeds(): Unit = {
    val c = loggedIn()
    val (guid, answer) = create(c, "Sales.Customer")
    // the new object is sent back with the instantiate answer; a later request that neither changes nor names it drops it
    assertEquals(1, answer.fields("objects").asInstanceOf[JsArray].elements.size)
    // The validate request carries the state but no changes and no guids, so the answer's objects
    // is empty.
    val (_, later) = c.rawAction(JsObject("action" -> str("validate"), "objects" -> JsArray(stateObject(answer, guid))))
    assertEquals(JsArray(), later.fields("objects"))
  }
}
