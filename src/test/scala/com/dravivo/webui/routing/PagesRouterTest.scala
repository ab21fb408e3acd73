/*
 * Resolves sample-model pages through the shared server's PagesRouter, by qualified name and by
 * URL, including URLs that carry an object id.
 */
package com.dravivo.webui.routing

import com.dravivo.webui.{RequestedPage, RequestedPageWithId, TestServer}
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

class PagesRouterTest {
  private val router = TestServer.shared.webUI.getPagesRouter

  @Test def findsPagesByNameAndUrl(): Unit = {
    assertEquals(Some("Sales.Customer_Overview"), router.getPageByUrl("/customers").collect { case RequestedPage(page) => page.getQualifiedName })
    assertTrue(router.getPageByName("Sales.Product_Catalog").isDefined)
    // Puts 7 in the bits from 48 up and 42 below. /order/42 has 0 there and finds no page, as do a
    // non-numeric id and a path without its leading slash.
    val objectId = (7L << 48) | 42L
    router.getPageByUrl("/order/" + objectId) match {
      case Some(RequestedPageWithId(page, id)) => assertEquals(("Sales.Order_Edit", objectId), (page.getQualifiedName, id.toLong))
      case other => fail("not a page with id: " + other)
    }
    assertEquals(None, router.getPageByUrl("/order/42")) // entity id 0
    assertEquals(None, router.getPageByUrl("/order/abc"))
    assertEquals(None, router.getPageByUrl("customers"))
  }
}
