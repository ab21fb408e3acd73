/*
 * Tests DanglingReferencesCheckerImpl.filterOutDanglingObjects on the shared test server's core.
 * The method splits incoming runtime changes into those kept and failure records, using the core's
 * meta objects, a predicate on reference ids and SynchronizeUtilImpl.isOfflineGuid. The fixture
 * reserves fresh ids for an order, a customer and a product. The predicate matches only
 * newCustomer, so a reference to it counts as dangling unless the same batch also changes that
 * customer.
 */
package com.dravivo.webui.offline

import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

import com.dravivo.webui.TestServer
import com.dravivo.webui.actions.client.offline.internal.{DanglingReferencesCheckerImpl, OfflineObjectIncomingChange, RuntimeObjectIncomingChange, SynchronizeUtilImpl}

/** The dangling-reference rule over the sample domain model: a change pointing at an object the runtime will not have is dropped. */
class DanglingReferencesTest {
  private val core = TestServer.shared.runtime.getMainComponent.core
  private val order = core.createDravivoIdentifier(core.objectStore.nextId("Sales.Order"))
  /**
   * Ids are only reserved through nextId and no object is created; reference values in a change
   * carry the id's Long form as a string.
   */
  private val newCustomer = core.createDravivoIdentifier(core.objectStore.nextId("Sales.Customer")).toLong.toString
  private val product = core.createDravivoIdentifier(core.objectStore.nextId("Sales.Product")).toLong.toString

  private def filter(changes: Seq[RuntimeObjectIncomingChange], failed: Seq[OfflineObjectIncomingChange] = Nil) =
    DanglingReferencesCheckerImpl.filterOutDanglingObjects(changes, failed, core.getMetaObject, _ == newCustomer, SynchronizeUtilImpl.isOfflineGuid)

  @Test def dropsAChangeWithADanglingReferenceWithOneMessage(): Unit = {
    // Both references fail, the customer through the predicate and the product because its value
    // also lists dev-1, which is in no failed change. Both member names end up in the reason of
    // the one failure.
    val change = RuntimeObjectIncomingChange(order, "s", Map("Sales.Order_Customer" -> Some(newCustomer), "Sales.Order_Product" -> Some(s"$product,dev-1")))
    val (kept, failures) = filter(Seq(change))
    assertEquals(Nil, kept)
    assertEquals(1, failures.size)
    assertEquals(order, failures.head.id)
    assertTrue(failures.head.reason.contains("has references to other objects (Sales.Order_Customer, Sales.Order_Product)"), failures.head.reason)
  }

  @Test def keepsClearedStoredAndFailedReferences(): Unit = {
    val cleared = RuntimeObjectIncomingChange(order, "s", Map("Sales.Order_Customer" -> None, "Amount" -> Some("3")))
    // A None value clears the reference, so there is nothing to resolve, and a plain attribute
    // such as Amount is not checked.
    assertEquals((Seq(cleared), Nil), filter(Seq(cleared)))
    val stored = RuntimeObjectIncomingChange(order, "s", Map("Sales.Order_Product" -> Some(product)))
    assertEquals((Seq(stored), Nil), filter(Seq(stored)))
    val toFailed = RuntimeObjectIncomingChange(order, "s", Map("Sales.Order_Product" -> Some("dev-1")))
    // Here dev-1 is itself among the failed offline changes, so a reference to it is kept.
    assertEquals((Seq(toFailed), Nil), filter(Seq(toFailed), Seq(OfflineObjectIncomingChange("dev-1", "Sales.Product", "s", Map.empty))))
    val both = Seq(RuntimeObjectIncomingChange(order, "s", Map("Sales.Order_Customer" -> Some(newCustomer))),
      RuntimeObjectIncomingChange(core.createDravivoIdentifier(newCustomer), "s", Map("Name" -> Some("Ann"))))
    // The customer's own change in the same batch makes the order's reference resolvable, so both
    // changes stay in input order.
    assertEquals((both, Nil), filter(both))
  }
}
