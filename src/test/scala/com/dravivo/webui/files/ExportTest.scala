/*
 * Every test logs in as admin on a dedicated server with a CSV batch size of 2 and its own
 * in-memory database. It creates customers and orders through instantiate and commit, then starts
 * an export for the grid. It polls that export's background job until it stops running, then
 * downloads the resulting file document. The checks cover the CSV byte order mark, separator hint,
 * header, quoting, number formatting and sort, empty cells, an Excel file read back with Apache
 * POI, and the row limit. The server is shared by the class, so rows committed by one test appear
 * in the exports of later ones.
 */
package com.dravivo.webui.files

import java.io.ByteArrayInputStream
import java.nio.charset.StandardCharsets.UTF_8

import org.apache.poi.hssf.usermodel.HSSFWorkbook
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test
import spray.json._
import spray.json.DefaultJsonProtocol._

import com.dravivo.webui.TestServer

/** The sample grid (Sales.Order_Overview) exported to CSV and Excel through the client API's export action. */
class ExportTest {
  /**
   * One server for the whole class, started on first use.
   */
  private val server = ExportTest.server
  private val c = new TestServer.Client(server)
  // Runs in the constructor, so each test instance logs in anew before its test runs.
  assertEquals(200, c.login("admin", "Admin1!")._1)
  private def str(s: String) = JsString(s)
  /**
   * Ids of the grid and of its CSV and Excel export buttons, sent as the client would send them.
   */
  private val grid = str("00000000-0000-0000-0000-000000000201")
  private val csvButton = str("00000000-0000-0000-0000-000000000221")
  private val excelButton = str("00000000-0000-0000-0000-000000000222")

  /**
   * instantiate returns the new guid as actionResult and its state among objects; commit sends
   * that state with the changes, and every value is a string, booleans, numbers and association
   * guids included.
   */
  private def commitNew(entity: String, changes: (String, String)*): String = {
    val (_, answer) = c.action("instantiate", JsObject("objectType" -> str(entity)))
    val guid = answer.fields("actionResult").asInstanceOf[JsString].value
    val obj = answer.fields("objects").asInstanceOf[JsArray].elements.find(_.asJsObject.fields("guid") == str(guid)).get
    assertEquals(200, c.rawAction(JsObject("action" -> str("commit"), "params" -> JsObject("guids" -> JsArray(str(guid))),
      "objects" -> JsArray(obj), "changes" -> JsObject(guid -> JsObject(changes.map { case (k, v) => k -> JsObject("value" -> str(v)) }.toMap))))._1)
    guid
  }

  /** Runs the export under the async id and polls its background job: the guid of its file document, or its error. */
  private def export(asyncId: Long, params: (String, JsValue)*): Either[String, Long] = {
    // gridid and asyncid are added after toMap, so they override any caller parameter of the same
    // name.
    val (status, answer) = c.action("export", JsObject(params.toMap + ("gridid" -> grid) + ("asyncid" -> JsNumber(asyncId))))
    // The export answers at once with an empty object; the work runs as a background job.
    assertEquals((200, JsObject.empty), (status, answer))
    // Polls every 20 ms up to 1500 times, about 30 seconds; a non-200 status or any status other
    // than "running" ends the wait, and no such answer makes .get throw.
    Iterator.continually { Thread.sleep(20); c.action("poll_background_job", JsObject("asyncid" -> JsNumber(asyncId))) }
      .take(1500).find { case (pollStatus, poll) => pollStatus != 200 || poll.fields("status") != str("running") }.get match {
      // On success the actionResult holds the file document, and a download_file instruction must
      // point at the same guid.
      case (200, done) =>
        val document = done.fields("actionResult").asJsObject.fields("mxobject").asJsObject.fields("guid")
        val download = done.fields("instructions").convertTo[Seq[JsObject]].find(_.fields("type") == str("download_file")).get
        assertEquals(document, download.fields("args").asJsObject.fields("FileGuid")) // the file reaches the client through it
        // The guid string is parsed as a Long; for example "12" gives Right(12).
        Right(document.convertTo[String].toLong)
      // Any non-200 poll is taken as the job's error, and its description is returned.
      case (_, error) => Left(error.fields("description").convertTo[String])
    }
  }

  /**
   * Unpaid orders only, sorted by Amount ascending.
   */
  private val orders = JsObject("xpath" -> str("//Sales.Order[Paid = false()]"), "sort" -> JsArray(JsArray(str("Amount"), str("asc"))))

  @Test def csvWithBomHintQuotingAndBatches(): Unit = {
    // The embedded quotes check that CSV quoting doubles them.
    val customer = commitNew("Sales.Customer", "Name" -> "Ada \"the\" Countess")
    Seq("1234.5", "2", "3").foreach(amount => commitNew("Sales.Order", "Paid" -> "false", "Amount" -> amount, "Sales.Order_Customer" -> customer))
    val document = export(1, orders.fields.toSeq :+ ("buttonid" -> csvButton): _*).toOption.get
    val file = c.get(s"/file?guid=$document")
    assertTrue(file.headers.firstValue("Content-Disposition").get.matches(".*export_grid_.*\\.csv.*"))
    assertEquals(200, file.statusCode)
    // The file starts with the UTF-8 byte order mark EF BB BF, so lines are decoded after dropping
    // three bytes.
    assertEquals(Seq(0xEF, 0xBB, 0xBF), file.body.take(3).map(_ & 0xFF).toSeq)
    val lines = new String(file.body.drop(3), UTF_8).split("\n").toSeq
    // The first line is the separator hint that tells spreadsheet programs to split on ";".
    assertEquals("sep=;", lines.head)
    assertEquals("\"Number\";\"Date\";\"Amount\";\"Customer\"", lines(1))
    // split(";", 3) keeps the last field whole, so dropping two leaves Amount;Customer; the
    // amounts 2, 3 and 1234.5 come out ascending, with 1234.5 written as "1,234.50".
    assertEquals(Seq("\"2.00\";\"Ada \"\"the\"\" Countess\"", "\"3.00\";\"Ada \"\"the\"\" Countess\"", "\"1,234.50\";\"Ada \"\"the\"\" Countess\""),
      lines.drop(2).map(_.split(";", 3).drop(2).mkString(";")))
    assertEquals(560, c.get(s"/file?guid=$document").statusCode) // deleted after its download
  }

  @Test def anOrderWithoutACustomerHasAnEmptyCell(): Unit = {
    val order = commitNew("Sales.Order", "Paid" -> "false", "Amount" -> "4.5")
    // Reads back the Number the server assigned to the new order, since the test never sets it.
    val number = c.action("retrieve_by_ids", JsObject("ids" -> JsArray(str(order)), "schema" -> JsObject()))._2
      .fields("mxobjects").asInstanceOf[JsArray].elements.head.asJsObject.fields("attributes").asJsObject.fields("Number").asJsObject.fields("value")
    val document = export(4, orders.fields.toSeq :+ ("buttonid" -> csvButton): _*).toOption.get
    val lines = new String(c.get(s"/file?guid=$document").body.drop(3), UTF_8).split("\n").toSeq
    // An order with no customer gets an empty quoted cell; the whole file is the failure message.
    assertTrue(lines.contains(s"\"$number\";\"\";\"4.50\";\"\""), lines.mkString("\n"))
  }

  @Test def excelReadBackWithPoi(): Unit = {
    val customer = commitNew("Sales.Customer", "Name" -> "Grace")
    // The date is given in epoch milliseconds as a string.
    commitNew("Sales.Order", "Paid" -> "false", "Amount" -> "7.25", "Sales.Order_Customer" -> customer, "Date" -> "1700000000000")
    val document = export(2, orders.fields.toSeq :+ ("buttonid" -> excelButton): _*).toOption.get
    val workbook = new HSSFWorkbook(new ByteArrayInputStream(c.get(s"/file?guid=$document").body))
    val sheet = workbook.getSheetAt(0)
    assertEquals(Seq("Number", "Date", "Amount", "Customer"), (0 until 4).map(sheet.getRow(0).getCell(_).getStringCellValue))
    // Finds the row by its customer cell, skipping rows whose customer cell is missing, since
    // other tests' orders may also be exported.
    val row = (1 to sheet.getLastRowNum).map(sheet.getRow).find(r => Option(r.getCell(3)).exists(_.getStringCellValue == "Grace")).get
    assertEquals(7.25, row.getCell(2).getNumericCellValue, 0.0001)
    assertNotNull(row.getCell(1).getLocalDateTimeCellValue)
    assertTrue(row.getCell(0).getNumericCellValue > 0)
  }

  @Test def tooManyRowsIsTheUserError(): Unit = {
    // 1001 ids, one more than the limit, passed directly instead of through an XPath query.
    val guids = JsArray((1 to 1001).map(i => str((i.toLong + (5L << 48)).toString)).toVector)
    assertEquals(Left("Too many rows to export; the maximum is 1000."), export(3, "buttonid" -> csvButton, "guids" -> guids))
  }
}

object ExportTest {
  /**
   * A batch size of 2 makes the three-row CSV export span two batches.
   */
  lazy val server = TestServer.start("csvExportBatchSize" -> "2", "database" -> "jdbc:h2:mem:export;DB_CLOSE_DELAY=-1")
}
