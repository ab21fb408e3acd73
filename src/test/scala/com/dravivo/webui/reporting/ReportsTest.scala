/*
 * Exercises the report actions on a server started with its own in-memory H2 database, so the
 * figures come only from the customers and orders seeded here. The companion object holds the
 * lazily started server, the two report ids and the seeded customers. client forces the seeding
 * before logging in, and report posts the report action with parameters and optional paging keys.
 * The tests compare the OQL and Java data sets and cover paging, column types and Excel export.
 * They also check how a user's rights narrow and refuse the customer parameter.
 */
package com.dravivo.webui.reporting

import scala.jdk.CollectionConverters._

import org.apache.poi.hssf.usermodel.HSSFWorkbook
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test
import spray.json._

import com.dravivo.webui.TestServer

/** The report actions on the sample app's reports (OQL and Java data set), on a server with its own database. */
object ReportsTest {
  /**
   * Lazy, so the server starts on first use. DB_CLOSE_DELAY=-1 keeps H2's in-memory database alive
   * between connections.
   */
  lazy val server = TestServer.start("database" -> "jdbc:h2:mem:reports;DB_CLOSE_DELAY=-1")
  val OqlReport = "00000000-0000-0000-0000-000000000501"
  val JavaReport = "00000000-0000-0000-0000-000000000502"

  /** Ann (active, orders of 10.50 and 20), Bob (inactive, an order of 5), Cy (active, no orders): their ids. */
  lazy val customers: Map[String, String] = {
    val core = server.runtime.getMainComponent.core
    val context = core.createSystemContext()
    // Commits the customer, then one committed order per amount, each linked through the
    // customer's id as a Long string. Returns name -> that id.
    def customer(name: String, status: String, amounts: String*): (String, String) = {
      val c = core.instantiate(context, "Sales.Customer")
      core.change(context, c, Map("Name" -> name, "Status" -> status).asJava)
      core.commit(context, c)
      amounts.foreach { amount =>
        val o = core.instantiate(context, "Sales.Order")
        core.change(context, o, Map("Amount" -> amount, "Sales.Order_Customer" -> c.getId().toLong.toString).asJava)
        core.commit(context, o)
      }
      name -> c.getId().toLong.toString
    }
    // Being a lazy val, the seeding runs once, and every test of the class reads these same rows.
    Map(customer("Ann", "Active", "10.50", "20"), customer("Bob", "Inactive", "5"), customer("Cy", "Active"))
  }

  def client(user: String, password: String): TestServer.Client = {
    // Touching customers forces the seeding before any request is sent.
    customers
    val c = new TestServer.Client(server)
    assertEquals(200, c.login(user, password)._1)
    c
  }
  def admin: TestServer.Client = client("admin", "Admin1!")
  def demo: TestServer.Client = client("demo", "Demo1!")

  /**
   * Paging pairs go at the top level of the action body, next to reportid and params, not inside
   * params.
   */
  def report(c: TestServer.Client, reportId: String, params: (String, JsValue)*)(paging: (String, JsValue)*): (Int, JsObject) =
    c.action("report", JsObject(Map("reportid" -> JsString(reportId), "params" -> JsObject(params: _*)) ++ paging))
}

class ReportsTest {
  import ReportsTest._

  private def fields(o: JsValue) = o.asJsObject.fields
  private def ann = JsString(customers("Ann"))

  @Test def retrieveParametersGivesTheCustomersByName(): Unit = {
    val (status, answer) = admin.action("report_retrieve_params", JsObject("reportid" -> JsString(OqlReport)))
    assertEquals(200, status, answer.prettyPrint)
    // The answer maps each customer id to its name under the parameter's name.
    assertEquals(JsObject("Customer" -> JsObject(customers.map { case (name, id) => id -> JsString(name) })), answer)
  }

  @Test def retrieveParametersAnswersTheCaptionsInOrder(): Unit = {
    // A separate server and database, so the six names below are the only customers.
    val ordered = TestServer.start("database" -> "jdbc:h2:mem:reportorder;DB_CLOSE_DELAY=-1")
    try {
      val core = ordered.runtime.getMainComponent.core
      val context = core.createSystemContext()
      val names = Seq("Fay", "Eve", "Dan", "Cal", "Bea", "Ada")
      names.foreach { name =>
        val c = core.instantiate(context, "Sales.Customer")
        core.change(context, c, Map("Name" -> name).asJava)
        core.commit(context, c)
      }
      val c = new TestServer.Client(ordered)
      c.login("admin", "Admin1!")
      // The raw body is read because spray's JsObject keeps its fields in a Map, which does not
      // preserve their order.
      val request = java.net.http.HttpRequest.newBuilder(c.url("/xas/")).header("X-Csrf-Token", c.csrfToken).POST(
        java.net.http.HttpRequest.BodyPublishers.ofString(s"""{"action":"report_retrieve_params","params":{"reportid":"$OqlReport"}}""")).build()
      val body = c.http.send(request, java.net.http.HttpResponse.BodyHandlers.ofString()).body
      // The names are inserted Fay to Ada and must come back Ada to Fay, sorted by name. The regex
      // picks quoted capitalized words and keeps only the seeded names.
      assertEquals(names.reverse, "\"([A-Z][a-z]+)\"".r.findAllMatchIn(body).map(_.group(1)).filter(names.contains).toSeq, body)
    } finally ordered.stop()
  }

  @Test def generateFromTheOqlDataSet(): Unit = {
    val (status, answer) = report(admin, OqlReport, "Customer" -> ann)()
    assertEquals(200, status, answer.prettyPrint)
    val r = fields(answer.fields("report"))
    assertEquals(JsObject("title" -> JsString("OrdersPerCustomer"), "xaxis" -> JsString(""), "yaxis" -> JsString("")), r("information"))
    assertEquals(JsArray(JsString("Customer"), JsString("Orders"), JsString("Amount")), r("series_descriptives"))
    // series_data holds one array per column. Ann's orders 10.50 + 20 give 30.5, and the Total
    // entry repeats it because only Ann is selected.
    assertEquals("""[["Ann","Total"],[2,2],["30.5","30.5"]]""", r("series_data").compactPrint)
    // Index 1 of each column array is the aggregate row.
    assertEquals(JsArray(JsNumber(1)), r("aggregate_rows"))
  }

  @Test def theJavaDataSetGivesTheSameReport(): Unit = {
    val oql = fields(report(admin, OqlReport, "Customer" -> ann)()._2.fields("report"))
    val (status, answer) = report(admin, JavaReport, "Customer" -> ann)()
    assertEquals(200, status, answer.prettyPrint)
    val java = fields(answer.fields("report"))
    assertEquals(oql("series_data"), java("series_data"))
    assertEquals(oql("aggregate_rows"), java("aggregate_rows"))
  }

  @Test def pagesWithTheCountOnTheFirstPage(): Unit = {
    for (reportId <- Seq(OqlReport, JavaReport)) {
      val first = fields(report(admin, reportId)("limit" -> JsNumber(2), "offset" -> JsNumber(0))._2.fields("report"))
      assertEquals(JsNumber(3), fields(first("information"))("count"))
      // With limit 2 and offset 0 the page holds Ann and Bob, while Total still covers all three
      // customers: 2+1+0 = 3 orders and 30.5+5 = 35.5. count appears only on this first page.
      assertEquals("""[["Ann","Bob","Total"],[2,1,3],["30.5","5","35.5"]]""", first("series_data").compactPrint, reportId)
      val second = fields(report(admin, reportId)("limit" -> JsNumber(2), "offset" -> JsNumber(2))._2.fields("report"))
      assertFalse(fields(second("information")).contains("count"))
      // Cy has no orders, so the amount is null while the Total still covers everyone.
      assertEquals("""[["Cy","Total"],[0,3],[null,"35.5"]]""", second("series_data").compactPrint, reportId)
    }
  }

  @Test def columnTypesComeFromTheQuery(): Unit = {
    def info(paging: (String, JsValue)*)(params: (String, JsValue)*) = fields(report(admin, OqlReport, params: _*)(paging: _*)._2.fields("report"))
    // a page with no rows (the aggregate row only): the count stays a number
    val past = info("limit" -> JsNumber(2), "offset" -> JsNumber(10))()
    // Column types come from the query even when no row supplies a value.
    assertEquals("""[{"type":"String"},{"type":"Long"},{"type":"Decimal"}]""", past("series_info").compactPrint)
    assertEquals("""[["Total"],[3],["35.5"]]""", past("series_data").compactPrint)
    // a sum with no values keeps its type
    assertEquals("""[{"type":"String"},{"type":"Long"},{"type":"Decimal"}]""",
      info()("Customer" -> JsString(customers("Cy")))("series_info").compactPrint)
  }

  @Test def exportsTheReportToExcel(): Unit = {
    val (status, answer) = admin.action("report_export_excel", JsObject("reportid" -> JsString(OqlReport),
      "params" -> JsObject("Customer" -> ann)))
    assertEquals(200, status, answer.prettyPrint)
    val file = fields(answer.fields("mxobject"))
    assertEquals(JsString("System.PrivateFileDocument"), file("objectType"))
    val core = server.runtime.getMainComponent.core
    // The answer's guid is read back as the Long key of the file storage.
    val workbook = new HSSFWorkbook(core.fileStorage.read(file("guid").convertTo[String](DefaultJsonProtocol.StringJsonFormat).toLong, false).get)
    val rows = workbook.getSheetAt(0).asScala.map(_.asScala.map(_.toString).toList).toList
    // Cells print numbers as doubles, so the order count 2 reads 2.0.
    assertEquals(List(List("Customer", "Orders", "Amount"), List("Ann", "2.0", "30.5"), List("Total", "2.0", "30.5")), rows)
    assertTrue(workbook.getSheetAt(0).getRow(0).getCell(0).getCellStyle.getFont(workbook).getBold)
    val guid = file("guid").convertTo[String](DefaultJsonProtocol.StringJsonFormat)
    assertEquals(Seq(200, 560), Seq.fill(2)(admin.get(s"/file?guid=$guid").statusCode)) // deleted after its download
  }

  @Test def aUserWithSomeRightsGetsOnlyTheAllowedCustomers(): Unit = {
    val (status, answer) = demo.action("report_retrieve_params", JsObject("reportid" -> JsString(JavaReport)))
    assertEquals(200, status, answer.prettyPrint)
    // The demo user is offered only Ann and Cy.
    assertEquals(JsObject("Customer" -> JsObject(customers("Ann") -> JsString("Ann"), customers("Cy") -> JsString("Cy"))), answer)
    for (reportId <- Seq(OqlReport, JavaReport)) {
      val (s, r) = report(demo, reportId)()
      assertEquals(200, s, r.prettyPrint)
      // Without a customer, the reports cover just the allowed customers: 2+0 orders and 30.5.
      assertEquals("""[["Ann","Cy","Total"],[2,0,2],["30.5",null,"30.5"]]""", fields(r.fields("report"))("series_data").compactPrint, reportId)
      assertEquals(fields(r.fields("report"))("series_data"),
        fields(report(demo, reportId, "Customer" -> JsNull)()._2.fields("report"))("series_data"), "no customer given keeps to the allowed ones")
    }
  }

  @Test def aCustomerOutsideTheUsersRightsIsRefused(): Unit = {
    for (reportId <- Seq(OqlReport, JavaReport)) {
      val (status, answer) = report(demo, reportId, "Customer" -> JsString(customers("Bob")))()
      assertEquals(560, status)
      // The description names both the parameter and the refused id.
      assertEquals(JsString("The report cannot be generated because the user does not have sufficient rights to access parameter " +
        "Customer with value " + customers("Bob")), answer.fields("description"))
    }
    assertEquals(560, demo.action("report_export_excel", JsObject("reportid" -> JsString(OqlReport),
      "params" -> JsObject("Customer" -> JsString(customers("Bob")))))._1)
    // The same user with an allowed customer succeeds, so the refusal depends on the value, not
    // the report.
    assertEquals(200, report(demo, OqlReport, "Customer" -> ann)()._1)
  }
}
