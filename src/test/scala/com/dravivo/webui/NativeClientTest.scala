/*
 * Checks three native-client features through TestServer.Client: OTA info per platform, client log
 * entries forwarded to the logging listeners, and the /n/ proxy to a packager HTTP server started
 * in the test. The proxy test starts its own launcher with development mode and the packager's
 * port, and stops both servers in finally.
 */
package com.dravivo.webui

import java.net.InetSocketAddress
import java.net.http.HttpResponse
import java.nio.charset.StandardCharsets

import com.sun.net.httpserver.HttpServer
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test
import spray.json._

import com.dravivo.logging.{LogLevel, Logging}

/** Native clients: OTA info, client logs and the native packager proxy. */
class NativeClientTest {
  /**
   * Each test logs in its own client as the demo user, so no session is shared between tests.
   */
  private def client() = { val c = new TestServer.Client(); c.login("demo", "Demo1!"); c }

  @Test def answersOtaInfoForIosAndAndroid(): Unit = {
    val c = client()
    val (status, ios) = c.action("get_ota_info", JsObject("platform" -> JsString("ios")))
    assertEquals(200, status)
    // iOS without a nativeBinaryVersion satisfies both checks; the whole object is compared, so
    // any extra field in the answer fails the assertion.
    assertEquals(JsObject("otaEnabled" -> JsTrue, "deploymentID" -> JsString("1712650000000"), "bundlePath" -> JsString("mxota/ios.zip"),
      "satisfiesNativeDependencies" -> JsTrue, "satisfiesNativeBinaryVersion" -> JsTrue), ios)
    // Android with nativeBinaryVersion 2 gets the android bundle path but is reported as not
    // satisfying the binary version.
    val (_, android) = c.action("get_ota_info", JsObject("platform" -> JsString("android"), "nativeBinaryVersion" -> JsNumber(2)))
    assertEquals(JsString("mxota/android.zip"), android.fields("bundlePath"))
    assertEquals(JsFalse, android.fields("satisfiesNativeBinaryVersion"))
    // An unknown platform is answered as an error: status 560 with type "exception".
    val (unknown, error) = c.action("get_ota_info", JsObject("platform" -> JsString("symbian")))
    assertEquals((560, JsString("exception")), (unknown, error.fields("type")))
  }

  @Test def writesClientLogsToTheClientNodes(): Unit = {
    // A concurrent list, since the listener may be called from server threads while the test reads
    // it.
    val lines = new java.util.concurrent.CopyOnWriteArrayList[(String, LogLevel, String)]()
    val listener = (node: String, level: LogLevel, message: String) => { lines.add((node, level, message)); () }
    // The listener is registered globally, so it is removed in finally, even when an assertion
    // fails.
    Logging.addListener(listener)
    try {
      val c = client()
      // Level 3 with node Network, level 4 with an empty node, and an entry with a fractional
      // timestamp of 1.5.
      val logs = JsArray(JsObject("t" -> JsNumber(1700000000000L), "m" -> JsString("no network"), "n" -> JsString("Network"), "l" -> JsNumber(3)),
        JsObject("t" -> JsNumber(1700000000000L), "m" -> JsString("started"), "n" -> JsString(""), "l" -> JsNumber(4)),
        JsObject("t" -> JsNumber(1.5), "m" -> JsString("dropped"), "n" -> JsString("Network"), "l" -> JsNumber(4)))
      assertEquals(200, c.action("log_client_logs", JsObject("id" -> JsString("device-1"), "logs" -> logs))._1)
      // The node gets the prefix "Client_", and the message gets the client id and the timestamp
      // in ISO form appended.
      assertTrue(lines.contains(("Client_Network", LogLevel.WARNING, "no network (client device-1, 2023-11-14T22:13:20Z)")), lines.toString)
      // An empty node yields the plain "Client" node.
      assertTrue(lines.contains(("Client", LogLevel.INFO, "started (client device-1, 2023-11-14T22:13:20Z)")), lines.toString)
      // Among valid entries, the one with timestamp 1.5 is left out and the request still answers
      // 200.
      assertFalse(lines.toString.contains("dropped"))
      // A client id of 51 characters is refused with 560.
      assertEquals(560, c.action("log_client_logs", JsObject("id" -> JsString("x" * 51), "logs" -> logs))._1)
      // Sent alone, the same fractional-timestamp entry makes the whole request fail with 560.
      assertEquals(560, c.action("log_client_logs", JsObject("id" -> JsString("device-1"), "logs" -> JsArray(logs.elements.last)))._1)
    } finally Logging.removeListener(listener)
  }

  @Test def proxiesTheBundleAndAssetsToThePackager(): Unit = {
    // Port 0 lets the system pick a free port; it is read back below and passed to the launcher.
    val packager = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0)
    packager.createContext("/", exchange => {
      val (status, body) = exchange.getRequestURI.getPath match {
        // The bundle echoes the request URI, so the test sees what the proxy forwarded, and holds
        // an /assets/ path the proxy has to rewrite.
        case "/index.bundle" => (200, s"${exchange.getRequestURI}\r\nrequire('/assets/logo.png');\n".getBytes(StandardCharsets.UTF_8))
        case "/assets/missing.png" => (404, "no such asset".getBytes(StandardCharsets.UTF_8))
        case _ => (200, Array[Byte](1, 2, 3))
      }
      exchange.getResponseHeaders.add("X-Packager", "yes")
      exchange.sendResponseHeaders(status, body.length) // a fixed length: the longer rewritten bundle must not be cut off
      exchange.getResponseBody.write(body)
      exchange.close()
    })
    packager.start()
    val launcher = TestServer.start("development" -> "true", "webui.nativePackagerPort" -> packager.getAddress.getPort.toString)
    try {
      val c = new TestServer.Client(launcher)
      val bundle = c.get("/n/index.bundle?platform=ios")
      assertEquals(200, bundle.statusCode)
      // The /n prefix is stripped, the query is kept, and require('/assets/logo.png') becomes
      // require('/n/assets/logo.png'), three bytes longer than the packager sent.
      assertEquals("/index.bundle?platform=ios\r\nrequire('/n/assets/logo.png');\n", new String(bundle.body, StandardCharsets.UTF_8))
      assertTrue(new String(c.get("/n/index.bundle").body, StandardCharsets.UTF_8).startsWith("/index.bundle\r\n"))
      // Headers from the packager pass through to the client.
      assertEquals("yes", bundle.headers.firstValue("X-Packager").orElse(""))
      val asset: HttpResponse[Array[Byte]] = c.get("/n/assets/logo.png")
      // Binary assets come through byte for byte.
      assertArrayEquals(Array[Byte](1, 2, 3), asset.body)
      val missing = c.get("/n/assets/missing.png")
      // A 404 from the packager passes through with its body.
      assertEquals((404, "no such asset"), (missing.statusCode, new String(missing.body, StandardCharsets.UTF_8)))
      // The packager would answer 200 for any other path, so this 404 shows the launcher did not
      // forward /n/other.
      assertEquals(404, c.get("/n/other").statusCode)
      packager.stop(0)
      // Once the packager is down, the proxy answers 503.
      assertEquals(503, c.get("/n/index.bundle").statusCode)
    } finally {
      // Stopped again here in case an assertion failed before the stop above.
      packager.stop(0)
      launcher.stop()
    }
  }
}
