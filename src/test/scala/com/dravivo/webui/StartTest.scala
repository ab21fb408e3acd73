/*
 * Exercises a started program over HTTP: the client API registration, the web root, static
 * resources and their caching headers, the info action, the language-dependent web app manifest,
 * login sessions, and the answers given while a second instance is still starting. Every test but
 * the last talks to the one lazily started shared launcher. Each TestServer.Client has its own
 * cookie jar and CSRF token, so a test that needs one session keeps a single client in a local.
 */
package com.dravivo.webui

import java.nio.charset.StandardCharsets

import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test
import spray.json._

class StartTest {
  /**
   * A def, not a val, so each use yields a new client with no session; a test that calls it twice
   * acts as two separate users.
   */
  private def client = new TestServer.Client()

  @Test def startRegistersTheClientApiAndServesTheWebRoot(): Unit = {
    val launcher = TestServer.shared
    // Once start returns, the runtime's connector must already hold a handler for the client API
    // path.
    assertTrue(launcher.runtime.getConnector.handlerFor("/xas/").isDefined)
    val index = client.get("/")
    assertEquals(200, index.statusCode)
    assertTrue(new String(index.body, StandardCharsets.UTF_8).contains("Sample app"))
  }

  @Test def staticResources(): Unit = {
    val c = client
    // The query equals the cachebust value that the info action reports, so the answer gets an
    // Expires more than 300 days ahead; only the part of Content-Type before ";" is compared, so
    // any charset is ignored.
    val css = c.get("/css/app.css?1712650000000")
    assertEquals(200, css.statusCode)
    assertEquals("text/css", css.headers.firstValue("Content-Type").get.split(";")(0))
    val farExpires = java.time.ZonedDateTime.parse(css.headers.firstValue("Expires").get, java.time.format.DateTimeFormatter.RFC_1123_DATE_TIME)
    assertTrue(farExpires.isAfter(java.time.ZonedDateTime.now.plusDays(300)))

    // Any other query does not count as the cachebust, so the Expires given is already in the
    // past.
    val noCachebust = c.get("/css/app.css?v=1")
    assertTrue(java.time.ZonedDateTime.parse(noCachebust.headers.firstValue("Expires").get,
      java.time.format.DateTimeFormatter.RFC_1123_DATE_TIME).isBefore(java.time.ZonedDateTime.now))

    val clientScript = c.get("/mxclientsystem/mxui.js")
    assertEquals(200, clientScript.statusCode)

    val lastModified = css.headers.firstValue("Last-Modified").get
    // Sending the earlier Last-Modified back as If-Modified-Since turns the answer into 304.
    assertEquals(304, c.get("/css/app.css", "If-Modified-Since" -> lastModified).statusCode)
    assertEquals(404, c.get("/css/missing.css").statusCode)
  }

  @Test def infoAnswersVersionAndNativeBinaryVersion(): Unit = {
    val (status, info) = client.action("info")
    assertEquals(200, status)
    assertEquals(JsString("1712650000000"), info.fields("cachebust"))
    assertEquals(JsNumber(1), info.fields("nativeBinaryVersion"))
    // Checks JsNull rather than absence: fields(...) would throw NoSuchElementException if the key
    // were missing.
    assertEquals(JsNull, info.fields("packagerPort"))
  }

  @Test def webAppManifestInThePreferredLanguageWithOverrides(): Unit = {
    val c = client
    // Without the cachebust query the manifest is refused with 400.
    assertEquals(400, c.get("/manifest.webmanifest").statusCode)
    // nl-BE is weighted above en, and the answer is the manifest whose lang is nl-NL, so a region
    // with no exact match falls back to its language.
    val manifest = c.get("/manifest.webmanifest?1712650000000", "Accept-Language" -> "nl-BE, en;q=0.5")
    assertEquals(200, manifest.statusCode)
    val json = new String(manifest.body, StandardCharsets.UTF_8).parseJson.asJsObject
    assertEquals(JsString("Verkoop"), json.fields("name"))
    assertEquals(JsString("nl-NL"), json.fields("lang"))
    assertEquals(JsString("#0a5c8c"), json.fields("theme_color"))
    // fr has no manifest, so the second preference, en-US, selects the English one.
    val english = c.get("/manifest.webmanifest?1712650000000", "Accept-Language" -> "fr, en-US")
    assertEquals(JsString("Sales"), new String(english.body, StandardCharsets.UTF_8).parseJson.asJsObject.fields("name"))
    assertTrue(english.headers.firstValue("Content-Type").get.toLowerCase.endsWith("charset=utf-8"))
    assertEquals(JsString("Café – Überblick"), new String(english.body, StandardCharsets.UTF_8).parseJson.asJsObject.fields("description"))
  }

  @Test def keepAliveNeedsASession(): Unit = {
    val c = client
    assertEquals(401, c.action("keepalive")._1)
    assertEquals(401, c.login("admin", "wrong")._1)
    assertEquals(200, c.login("admin", "Admin1!")._1)
    assertEquals((200, JsObject.empty), c.action("keepalive"))
    val newer = client
    assertEquals(200, newer.login("admin", "Admin1!")._1)
    assertEquals(460, c.action("get_session_data")._1) // the newer login ended c's session
  }

  @Test def noRequestDuringTheStartGets404(): Unit = {
    // Binds an ephemeral port and closes it at once so the second instance can bind it; another
    // process could still take it in between.
    val port = { val s = new java.net.ServerSocket(0); try s.getLocalPort finally s.close() }
    // Starts on the global execution context so this thread can poll while startup runs; its own
    // in-memory H2 database keeps it apart from the shared instance.
    val starting = scala.concurrent.Future(TestServer.start("port" -> port.toString, "database" -> "jdbc:h2:mem:start;DB_CLOSE_DELAY=-1"))(
      scala.concurrent.ExecutionContext.global)
    val http = java.net.http.HttpClient.newHttpClient()
    // Connection failures become Failure and are skipped, so the first response that arrives at
    // all is kept; after 20000 attempts with none, the result is None.
    val first = Iterator.continually(scala.util.Try(http.send(java.net.http.HttpRequest.newBuilder(
      java.net.URI.create(s"http://127.0.0.1:$port/")).build(), java.net.http.HttpResponse.BodyHandlers.discarding()).statusCode))
      .take(20000).collectFirst { case scala.util.Success(status) => status }
    // Waits up to 60 seconds for start and stops the instance before asserting, so a failed
    // assertion does not leave it running.
    scala.concurrent.Await.result(starting, scala.concurrent.duration.Duration(60, "s")).stop()
    assertEquals(Some(200), first)
  }
}
