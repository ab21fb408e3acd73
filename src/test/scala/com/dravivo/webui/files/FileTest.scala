/*
 * Every test logs in as demo on the shared server and creates uncommitted objects with
 * instantiate. It uploads to them through the client's multipart upload, passing the object state
 * and any changes in the "data" part so the same request commits the object. It then downloads
 * through GET /file and checks content, Content-Disposition, image thumbnails, deletion after a
 * complete download but not after a broken one, a sync upload without state, and error answers.
 * Error answers come as JSON or as HTML.
 */
package com.dravivo.webui.files

import java.awt.image.BufferedImage
import java.io.{ByteArrayInputStream, ByteArrayOutputStream}
import java.net.http.{HttpRequest, HttpResponse}
import java.nio.charset.StandardCharsets.UTF_8
import javax.imageio.ImageIO

import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test
import spray.json._

import com.dravivo.webui.TestServer

/** Jobs 19 and 20: file documents uploaded and downloaded through /file, as the client does it. */
class FileTest {
  private val c = new TestServer.Client()
  // Runs per test instance, so every test starts with a fresh logged-in session.
  assertEquals(200, c.login("demo", "Demo1!")._1)

  /** A new object of the entity, committed by no one yet: its guid and its state object. */
  private def create(entity: String): (String, JsObject) = {
    val (_, answer) = c.action("instantiate", JsObject("objectType" -> JsString(entity)))
    val guid = answer.fields("actionResult").asInstanceOf[JsString].value
    (guid, answer.fields("objects").asInstanceOf[JsArray].elements.map(_.asJsObject).find(_.fields("guid") == JsString(guid)).get)
  }

  /**
   * Accept defaults to JSON; passing "text/html" asks for the HTML-wrapped answer.
   */
  private def upload(query: String, fileName: String, bytes: Array[Byte], data: Option[JsObject], accept: String = "application/json") =
    c.upload(query, fileName, bytes, data, accept)

  /**
   * Encodes a blank RGB image of the given size as PNG bytes.
   */
  private def png(width: Int, height: Int): Array[Byte] = {
    val out = new ByteArrayOutputStream()
    ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out)
    out.toByteArray
  }

  @Test def uploadAndDownloadAFileInlineAndAsAttachment(): Unit = {
    val (guid, state) = create("Sales.Invoice")
    // The new object's state travels with the upload, which is what commits it.
    val uploaded = upload(s"guid=$guid", "invoice.txt", "Invoice 42".getBytes(UTF_8), Some(JsObject("objects" -> JsArray(state))))
    assertEquals(200, uploaded.statusCode, uploaded.body)
    // The answer lists the guid under "committed".
    assertEquals(JsArray(JsString(guid)), uploaded.body.parseJson.asJsObject.fields("committed"))

    val attachment = c.get(s"/file?guid=$guid")
    assertEquals(200, attachment.statusCode)
    assertEquals("Invoice 42", new String(attachment.body, UTF_8))
    // Without target the file is sent as an attachment, and its upload name is encoded as an RFC
    // 5987 filename*.
    assertEquals("attachment; filename*=UTF-8''invoice.txt", attachment.headers.firstValue("Content-Disposition").get)
    // target=window switches to inline, and name replaces the stored file name.
    val inline = c.get(s"/file?guid=$guid&target=window&name=copy.txt")
    assertEquals("inline; filename*=UTF-8''copy.txt", inline.headers.firstValue("Content-Disposition").get)
    assertEquals("Invoice 42", new String(inline.body, UTF_8))
  }

  @Test def imageWithThumbnailAndAnHtmlAnswer(): Unit = {
    val (guid, state) = create("Sales.ProductImage")
    // width and height bound the thumbnail, and the text/html Accept makes the JSON answer come
    // back inside a textarea with quotes escaped as &quot;.
    val uploaded = upload(s"guid=$guid&width=60&height=60", "photo.png", png(300, 200), Some(JsObject("objects" -> JsArray(state))), "text/html")
    assertEquals(200, uploaded.statusCode)
    assertTrue(uploaded.body.startsWith("<html><body><textarea>{") && uploaded.body.contains("&quot;result&quot;:200"), uploaded.body)

    val image = ImageIO.read(new ByteArrayInputStream(c.get(s"/file?guid=$guid").body))
    assertEquals((300, 200), (image.getWidth, image.getHeight))
    val thumbnail = ImageIO.read(new ByteArrayInputStream(c.get(s"/file?guid=$guid&thumb=true").body))
    // 300×200 scaled to fit 60×60 keeps its aspect: the factor is 0.2, giving 60×40.
    assertEquals((60, 40), (thumbnail.getWidth, thumbnail.getHeight))

    val (other, otherState) = create("Sales.ProductImage")
    val notAnImage = upload(s"guid=$other", "photo.png", "no image".getBytes(UTF_8), Some(JsObject("objects" -> JsArray(otherState))))
    // Bytes that cannot be read as an image are refused with 560 and a description.
    assertEquals(560, notAnImage.statusCode)
    assertEquals(JsString("This is not a supported image."), notAnImage.body.parseJson.asJsObject.fields("description"))
  }

  @Test def deleteAfterDownloadAndSyncUpload(): Unit = {
    val (guid, state) = create("Sales.Invoice")
    val changes = JsObject(guid -> JsObject("DeleteAfterDownload" -> JsObject("value" -> JsString("true"))))
    // DeleteAfterDownload is set through the changes in the same upload that commits the object.
    assertEquals(200, upload(s"guid=$guid", "once.txt", "once".getBytes(UTF_8), Some(JsObject("objects" -> JsArray(state), "changes" -> changes))).statusCode)
    assertEquals("once", new String(c.get(s"/file?guid=$guid").body, UTF_8))
    val again = c.get(s"/file?guid=$guid")
    // After one complete download the document is gone, so the second request gets 560.
    assertEquals(560, again.statusCode)
    assertTrue(new String(again.body, UTF_8).contains("The file could not be found."))

    // a download that the client breaks off keeps the document
    val (big, bigState) = create("Sales.Invoice")
    val bigChanges = JsObject(big -> JsObject("DeleteAfterDownload" -> JsObject("value" -> JsString("true"))))
    // 32 << 20 is 33,554,432 bytes, far more than the 1024 bytes read before the stream is closed.
    assertEquals(200, upload(s"guid=$big", "big.bin", new Array[Byte](32 << 20), Some(JsObject("objects" -> JsArray(bigState), "changes" -> bigChanges))).statusCode)
    val broken = c.http.send(HttpRequest.newBuilder(c.url(s"/file?guid=$big")).build(), HttpResponse.BodyHandlers.ofInputStream()).body
    broken.read(new Array[Byte](1024))
    broken.close()
    // Gives the server time to see the broken connection before the check.
    Thread.sleep(500)
    // The full 33,554,432 bytes come back, so the broken download did not delete the document.
    assertEquals(32 << 20, c.get(s"/file?guid=$big").body.length)

    // the answer names the temporary document the upload made
    val sync = upload("guid=__sync__", "offline.txt", "offline".getBytes(UTF_8), None)
    assertEquals(200, sync.statusCode, sync.body)
    // The pattern throws MatchError unless exactly one object is returned.
    val JsArray(Vector(made)) = sync.body.parseJson.asJsObject.fields("objects")
    assertEquals(JsString("System.PrivateFileDocument"), made.asJsObject.fields("objectType"))
    val id = made.asJsObject.fields("guid").asInstanceOf[JsString].value
    assertEquals(JsArray(JsString(id)), sync.body.parseJson.asJsObject.fields("committed"))
    // Reads through the shared server's core with a system context, bypassing the HTTP session.
    val core = TestServer.shared.runtime.getMainComponent.core
    val temporary = core.retrieveId(core.createSystemContext(), core.createDravivoIdentifier(id))
    // The temporary document's Name is the guid placeholder used in the upload.
    assertEquals("__sync__", temporary.getValue(core.createSystemContext(), "Name"))
    assertEquals("offline", new String(core.getFileDocumentContent(null, temporary).readAllBytes(), UTF_8))
  }

  @Test def errorAnswers(): Unit = {
    val noGuid = c.get("/file")
    assertEquals(560, noGuid.statusCode)
    // With no guid and no target the error comes as JSON inside a textarea with status 560.
    assertTrue(new String(noGuid.body, UTF_8).contains("<textarea>{\"type\":\"exception\",\"description\":\"The file could not be found.\",\"result\":560}</textarea>"))
    // target=window gives a human-readable error page instead.
    val window = c.get("/file?target=window")
    assertTrue(new String(window.body, UTF_8).contains("<h1>File download failed!</h1>"))

    val (guid, state) = create("Sales.Invoice")
    // maxFileSize is counted in megabytes, and 1,100,000 bytes is over 1 MB whether a megabyte is
    // 1,000,000 or 1,048,576 bytes.
    val tooLarge = upload(s"guid=$guid&maxFileSize=1", "big.bin", new Array[Byte](1100000), Some(JsObject("objects" -> JsArray(state))))
    assertEquals(560, tooLarge.statusCode)
    assertTrue(tooLarge.body.contains("exceeds maximum file size (1 MB), upload aborted."), tooLarge.body)
    // A client with no session is refused with 401.
    assertEquals(401, new TestServer.Client().get(s"/file?guid=$guid").statusCode)
  }
}
