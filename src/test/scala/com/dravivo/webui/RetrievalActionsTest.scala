/*
 * Tests retrieve_by_ids, retrieve_by_xpath, retrieve_by_query, query_by_path and
 * retrieve_by_microflow against objects created through instantiate and commit. The store is
 * shared across tests, so each test makes names with a UUID suffix and filters by those names or
 * by guids, which keeps counts and orders free of other data. Answers are read as arrays of
 * objects with a guid and an attributes map of {value, readonly} entries. Request schemas pick
 * attributes, sort, offset, amount and references, or give an id that the test comments tie to a
 * grid or a data view.
 */
package com.dravivo.webui

import java.util.UUID

import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test
import spray.json._

class RetrievalActionsTest {
  private def str(s: String) = JsString(s)
  private def loggedIn(user: String = "admin", password: String = "Admin1!") = {
    val c = new TestServer.Client()
    assertEquals(200, c.login(user, password)._1)
    c
  }
  /**
   * The random suffix means an xpath on the name matches only objects this test created.
   */
  private def unique(prefix: String) = prefix + "-" + UUID.randomUUID()

  /** A committed object of the entity with these member values (texts as the client sends them); its guid. */
  private def create(c: TestServer.Client, entity: String, values: (String, String)*): String = {
    val (_, answer) = c.action("instantiate", JsObject("objectType" -> str(entity)))
    val guid = answer.fields("actionResult").asInstanceOf[JsString].value
    val created = answer.fields("objects").asInstanceOf[JsArray].elements.find(_.asJsObject.fields("guid") == str(guid)).get
    val (status, result) = c.rawAction(JsObject("action" -> str("commit"), "params" -> JsObject("guids" -> JsArray(str(guid))),
      "objects" -> JsArray(created), "changes" -> JsObject(guid -> JsObject(values.map { case (k, v) => k -> JsObject("value" -> str(v)) }: _*))))
    assertEquals(200, status, result.prettyPrint)
    guid
  }

  /**
   * Defaults to mxobjects; retrieve_by_query answers put its objects under partialObjects.
   */
  private def objects(answer: JsObject, key: String = "mxobjects") = answer.fields(key).asInstanceOf[JsArray].elements.map(_.asJsObject)
  private def attributes(obj: JsObject) = obj.fields("attributes").asJsObject.fields
  /**
   * Throws if the object lacks that attribute.
   */
  private def value(obj: JsObject, name: String) = attributes(obj)(name).asJsObject.fields("value")
  private def guids(objs: Seq[JsObject]) = objs.map(_.fields("guid"))
  /**
   * Sends retrieve_by_xpath with the given params and fails the test unless it answers 200.
   */
  private def retrieve(c: TestServer.Client, params: (String, JsValue)*) = {
    val (status, answer) = c.action("retrieve_by_xpath", JsObject(params: _*))
    assertEquals(200, status, answer.prettyPrint)
    answer
  }

  /** A customer with three unpaid orders of 10, 20 and 30. */
  private def customerWithOrders(c: TestServer.Client) = {
    val name = unique("cust")
    val customer = create(c, "Sales.Customer", "Name" -> name, "Email" -> (name + "@example.org"))
    val orders = Seq("10", "20", "30").map(amount =>
      create(c, "Sales.Order", "Amount" -> amount, "Paid" -> "false", "Sales.Order_Customer" -> customer))
    (name, customer, orders)
  }

  @Test def retrieveByIdsSortedWithOnlyTheAskedAttributes(): Unit = {
    val c = loggedIn()
    val a = create(c, "Sales.Customer", "Name" -> unique("a"), "Email" -> "a@example.org")
    val b = create(c, "Sales.Customer", "Name" -> unique("b"), "Email" -> "b@example.org")
    // a is asked for twice but appears once; sorting by Name descending puts the "b-" name before
    // the "a-" name.
    val (status, answer) = c.action("retrieve_by_ids", JsObject("ids" -> JsArray(str(a), str(b), str(a)),
      "schema" -> JsObject("attributes" -> JsArray(str("Name")), "sort" -> JsArray(JsArray(str("Name"), str("desc"))))))
    assertEquals(200, status, answer.prettyPrint)
    assertEquals(Seq(str(b), str(a)), guids(objects(answer)))
    // Only Name comes back, although Email was set too.
    assertEquals(Set("Name"), attributes(objects(answer).head).keySet)

    // with the data view's schema: the order and the customer its used association reaches
    val (_, customer, orders) = customerWithOrders(c)
    val (_, dataView) = c.action("retrieve_by_ids", JsObject("ids" -> JsArray(str(orders.head)),
      "schema" -> JsObject("id" -> str("00000000-0000-0000-0000-000000000601"))))
    // The data view schema returns the order first, then its customer.
    assertEquals(Seq(str(orders.head), str(customer)), guids(objects(dataView)))
  }

  @Test def retrieveByXPathWithAGridSortedPagedCountedWithAggregates(): Unit = {
    val c = loggedIn()
    val (name, customer, orders) = customerWithOrders(c)
    // Sorted by Amount descending gives 30, 20, 10; offset 1 skips the 30, leaving orders(1) and
    // orders(0).
    val answer = retrieve(c, "xpath" -> str(s"//Sales.Order[Paid = false() and Sales.Order_Customer/Sales.Customer/Name = '$name']"),
      "count" -> JsTrue, "aggregates" -> JsTrue,
      "schema" -> JsObject("id" -> str("00000000-0000-0000-0000-000000000201"), "offset" -> JsNumber(1),
        "sort" -> JsArray(JsArray(str("Amount"), str("desc")))))
    // The count stays 3 despite the offset, so it covers every match and not just the page.
    assertEquals(JsNumber(3), answer.fields("count"))
    // Pattern binding; it throws a MatchError unless the answer holds exactly two numbers.
    val JsArray(Vector(JsNumber(count), JsNumber(sum))) = answer.fields("aggregates")
    // The aggregates also cover all three orders: count 3, and 10 + 20 + 30 = 60.
    assertEquals((3, BigDecimal(60)), (count.toInt, sum))
    // the grid's columns: partial orders with the reference to their customer, then the customer with its Name
    assertEquals(Seq(str(orders(1)), str(orders(0)), str(customer)), guids(objects(answer)))
    assertEquals(Set("Number", "Date", "Amount", "Sales.Order_Customer"), attributes(objects(answer).head).keySet)
    assertEquals(str(customer), value(objects(answer).head, "Sales.Order_Customer"))
    // The customer comes back partial, with only Name.
    assertEquals(Map("Name" -> JsObject("value" -> str(name), "readonly" -> JsFalse)), attributes(objects(answer).last))
  }

  @Test def referenceSetsAndTheReferencedObjects(): Unit = {
    val c = loggedIn()
    val name = unique("cust")
    val customer = create(c, "Sales.Customer", "Name" -> name)
    val Seq(pen, ink) = Seq("Pen", "Ink").map(product => create(c, "Sales.Product", "Name" -> product))
    // The reference set is sent as "pen,ink"; the second order references nothing.
    val full = create(c, "Sales.Order", "Amount" -> "1", "Sales.Order_Customer" -> customer, "Sales.Order_Product" -> s"$pen,$ink")
    val empty = create(c, "Sales.Order", "Amount" -> "2")
    val xpath = "xpath" -> str(s"//Sales.Order[id = $full or id = $empty]")
    val products = JsArray(str(pen), str(ink))
    // whole objects carry their reference sets
    assertEquals(Seq(products, JsArray()), objects(retrieve(c, xpath, "schema" -> JsObject())).map(value(_, "Sales.Order_Product")))
    val (_, dataView) = c.action("retrieve_by_ids", JsObject("ids" -> JsArray(str(full)), "schema" -> JsObject("id" -> str("00000000-0000-0000-0000-000000000601"))))
    assertEquals(products, value(objects(dataView).head, "Sales.Order_Product"))
    // the request's references: the orders' values, then the referenced objects with their attributes, sort and amount
    val answer = objects(retrieve(c, xpath, "schema" -> JsObject("attributes" -> JsArray(str("Amount")), "references" -> JsObject(
      "Sales.Order_Product" -> JsObject("attributes" -> JsArray(str("Name")), "sort" -> JsArray(JsArray(str("Name"), str("asc"))), "amount" -> JsNumber(1)),
      "Sales.Order_Customer" -> JsObject("attributes" -> JsArray(str("Name")))))))
    // The orders come first, then Ink, then the customer; the empty order adds no referenced
    // objects.
    assertEquals(Seq(str(full), str(empty), str(ink), str(customer)), guids(answer))
    // The amount limit trims only the referenced objects, not the orders' reference sets.
    assertEquals(Seq(products, JsArray()), answer.take(2).map(value(_, "Sales.Order_Product")))
    assertEquals(Seq(str("Ink"), str(name)), answer.drop(2).map(value(_, "Name")))
    assertEquals(Set("Name"), attributes(answer.last).keySet)
  }

  @Test def xpathTranslationRules(): Unit = {
    val c = loggedIn()
    val (name, customer, orders) = customerWithOrders(c)
    // A second customer named admin, whose Email also contains name, so the filters below can tell
    // the two apart.
    val other = create(c, "Sales.Customer", "Name" -> "admin", "Email" -> (name + "@other.org"))
    def found(xpath: String) = guids(objects(retrieve(c, "xpath" -> str(xpath),
      "schema" -> JsObject("attributes" -> JsArray(str("Name")), "sort" -> JsArray(JsArray(str("Email"), str("asc")))))))
    val byName = s"Name = '$name'"
    assertEquals(Seq(str(customer)), found(s"//Sales.Customer[$byName]"))
    assertEquals(Seq(str(customer), str(other)), found(s"//Sales.Customer[$byName or Email = '$name@other.org']"))
    assertEquals(Seq(), found(s"//Sales.Customer[$byName and Status = 'Inactive']"))
    // contains matches both emails, and not(Name = 'admin') removes the second customer.
    assertEquals(Seq(str(customer)), found(s"//Sales.Customer[contains(Email, '$name') and not(Name = 'admin')]"))
    // [%CurrentUser%] resolves to the logged-in user's name, admin, so only the second customer
    // matches.
    assertEquals(Seq(str(other)), found(s"//Sales.Customer[Name = '[%CurrentUser%]' and ends-with(Email, '$name@other.org')]"))
    // A path constraint through the orders: only the order of 30 exceeds 25; the two brackets must
    // both hold.
    assertEquals(Seq(str(customer)), found(s"//Sales.Customer[Sales.Order_Customer/Sales.Order[Amount > 25]][$byName]"))
    assertEquals(Seq(str(customer)), found(s"//Sales.Customer[id = $customer]"))
    // A reference compared straight to a guid, with a second bracket keeping only the order of 30.
    assertEquals(Seq(str(orders(2))), guids(objects(retrieve(c, "xpath" ->
      str(s"//Sales.Order[Sales.Order_Customer = $customer][Amount >= 30]")))))
    // Asking for an attribute the entity does not have, Nickname, fails with 560.
    assertEquals(560, c.action("retrieve_by_xpath", JsObject("xpath" -> str(s"//Sales.Customer[$byName]"),
      "schema" -> JsObject("attributes" -> JsArray(str("Nickname")))))._1)
  }

  @Test def virtualAttributesAndPartialSchemas(): Unit = {
    val c = loggedIn()
    val (name, _, _) = customerWithOrders(c)
    val xpath = "xpath" -> str(s"//Sales.Customer[Name = '$name']")
    // a virtual attribute needs the whole object: its value is computed
    val withCount = objects(retrieve(c, xpath, "schema" -> JsObject("attributes" -> JsArray(str("Name"), str("OrderCount"))))).head
    // OrderCount is 3, one for each order made by customerWithOrders.
    assertEquals((Set("Name", "OrderCount"), JsNumber(3)), (attributes(withCount).keySet, value(withCount, "OrderCount")))
    // stored attributes only: a partial object with just those
    assertEquals(Set("Name"), attributes(objects(retrieve(c, xpath, "schema" -> JsObject("attributes" -> JsArray(str("Name"))))).head).keySet)
    // a reference the request names comes with the partial objects
    val order = objects(retrieve(c, "xpath" -> str(s"//Sales.Order[Sales.Order_Customer/Sales.Customer/Name = '$name']"),
      "schema" -> JsObject("attributes" -> JsArray(str("Amount")),
        "references" -> JsObject("Sales.Order_Customer" -> JsObject("attributes" -> JsArray(str("Name"))))))).head
    // The named reference comes back next to Amount in the partial order.
    assertEquals(Set("Amount", "Sales.Order_Customer"), attributes(order).keySet)
    // the customer grid shows the virtual attribute: whole objects
    val grid = retrieve(c, xpath, "aggregates" -> JsTrue, "schema" -> JsObject("id" -> str("00000000-0000-0000-0000-000000000101")))
    val fromGrid = objects(grid).head
    // Email is present although the grid schema gave no attribute list, showing that the objects
    // are whole.
    assertEquals((JsNumber(3), str(name + "@example.org")), (value(fromGrid, "OrderCount"), value(fromGrid, "Email")))
    // its aggregate of the virtual attribute is computed from the objects
    assertEquals(JsArray(JsNumber(3)), grid.fields("aggregates"))
  }

  @Test def retrieveByQueryPartialAndPathQueryFull(): Unit = {
    // The data is made by a separate admin login; the query runs as the demo user.
    val c = loggedIn("demo", "Demo1!")
    val (name, customer, orders) = customerWithOrders(loggedIn())
    val (status, answer) = c.action("retrieve_by_query", JsObject("queryId" -> str("q-orders"), "count" -> JsTrue, "amount" -> JsNumber(2),
      "sort" -> JsArray(JsArray(str("Number"), str("desc")))))
    assertEquals(200, status, answer.prettyPrint)
    // Sorted by Number descending with amount 2, the two newest orders come back: orders(2), then
    // orders(1).
    assertEquals(Vector(str(orders(2)), str(orders(1))), answer.fields("ids").asInstanceOf[JsArray].elements)
    assertEquals(JsTrue, answer.fields("hasMoreItems"))
    // Only a lower bound is checked, since orders from other tests match the same query.
    assertTrue(answer.fields("count").asInstanceOf[JsNumber].value >= 3)
    // The partial objects hold both the orders and the customer they reference.
    val partial = objects(answer, "partialObjects")
    assertEquals(Set("Number", "Date", "Amount", "Sales.Order_Customer"), attributes(partial.head).keySet)
    val customerObject = partial.find(_.fields("guid") == str(customer)).get
    assertEquals((Set("Name"), str(name)), (attributes(customerObject).keySet, value(customerObject, "Name")))

    // The Order parameter names one order; the answer is its customer as a whole object,
    // OrderCount included.
    val (pathStatus, byPath) = c.action("query_by_path", JsObject("queryId" -> str("q-customer-orders"),
      "parameters" -> JsObject("Order" -> str(orders.head))))
    assertEquals(200, pathStatus, byPath.prettyPrint)
    assertEquals(JsArray(str(customer)), byPath.fields("ids"))
    assertEquals(JsNumber(3), value(objects(byPath).head, "OrderCount"))
    assertEquals(JsFalse, byPath.fields("hasMoreItems"))
  }

  @Test def retrieveByMicroflowAndTheRefusalForAnotherRole(): Unit = {
    val admin = loggedIn()
    // Price is sent as text, like every value passed to create.
    val product = create(admin, "Sales.Product", "Name" -> unique("product"), "Price" -> "2.50")
    val (status, answer) = admin.action("retrieve_by_microflow", JsObject("queryId" -> str("q-products-mf"), "count" -> JsTrue))
    assertEquals(200, status, answer.prettyPrint)
    assertTrue(answer.fields("ids").asInstanceOf[JsArray].elements.contains(str(product)))
    // No amount was given, so every match is returned and the count equals the number of ids.
    assertEquals(answer.fields("ids").asInstanceOf[JsArray].elements.size, answer.fields("count").asInstanceOf[JsNumber].value.toInt)

    // The demo user's role may not run this query: 560, with a description that names the query
    // id.
    val (refused, error) = loggedIn("demo", "Demo1!").action("retrieve_by_microflow", JsObject("queryId" -> str("q-products-mf")))
    assertEquals(560, refused)
    assertEquals(str("Retrieving data failed for security reasons: q-products-mf"), error.fields("description"))
  }
}
