/*
 * Checks the development-mode dev-tools websocket. On connect the client receives the deployment
 * id, and it later receives the reload and styling pushes that the web UI triggers. Client log
 * messages are routed into logging under client node names. The socket is refused on the shared
 * launcher, which is not in development mode.
 */
package com.dravivo.webui.devtools

import java.net.http.WebSocketHandshakeException
import java.util.concurrent.{CompletionException, LinkedBlockingQueue, TimeUnit}

import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test
import spray.json._

import com.dravivo.logging.{LogLevel, Logging}
import com.dravivo.webui.TestServer

class DevtoolsTest {
  /**
   * The lazily started development launcher, shared by every test here.
   */
  private val launcher = DevtoolsClient.launcher

  @Test def connectGetsTheDeploymentIdAndReloadsArrive(): Unit = {
    val client = new DevtoolsClient()
    assertEquals(JsString("1712650000000"), client.await("set_deployment_id").fields("deploymentId"))
    // Triggered on the server; the push arrives as a message with only a type field.
    launcher.webUI.reloadClients()
    assertEquals(JsObject("type" -> JsString("reload")), client.await("reload"))
    launcher.webUI.updateClientStyling()
    assertEquals(JsObject("type" -> JsString("update_styling")), client.await("update_styling"))
    client.close()
  }

  @Test def clientLogLinesGoToTheClientLogNodes(): Unit = {
    val lines = new LinkedBlockingQueue[(String, LogLevel, String)]()
    val listener = (node: String, level: LogLevel, message: String) => lines.put((node, level, message))
    // Added before the client connects and removed in finally, so later tests do not keep feeding
    // this queue.
    Logging.addListener(listener)
    try {
      val client = new DevtoolsClient()
      // A ping must not produce a Client log line, or the first assertion below would see it.
      client.send(JsObject("type" -> JsString("ping")))
      // The data is "level:message", split at the first colon, so "warning:Slow: 3s" gives WARNING
      // and "Slow: 3s".
      client.send(JsObject("type" -> JsString("log"), "node" -> JsString("Client_Nanoflow"), "data" -> JsString("warning:Slow: 3s")))
      client.send(JsObject("type" -> JsString("log"), "node" -> JsString("Server"), "data" -> JsString("info:x")))
      // Skips lines from other nodes; after 5 seconds with nothing it yields null, so the
      // assertion fails instead of hanging.
      def next() = Iterator.continually(lines.poll(5, TimeUnit.SECONDS)).find(l => l == null || l._1.startsWith("Client")).get
      assertEquals(("Client_Nanoflow", LogLevel.WARNING, "Slow: 3s"), next())
      // "Server" is not a client node, so the line is rejected and a warning quoting the node is
      // logged under "Client".
      assertEquals(("Client", LogLevel.WARNING, "Invalid client log node: \"Server\""), next())
      client.close()
    } finally Logging.removeListener(listener)
  }

  @Test def noDevtoolsOutsideDevelopmentMode(): Unit = {
    val notInDevelopment = TestServer.shared
    // The failed handshake surfaces from join() as a CompletionException wrapping the
    // WebSocketHandshakeException.
    val failure = assertThrows(classOf[CompletionException], () => new DevtoolsClient(notInDevelopment))
    assertEquals(404, failure.getCause.asInstanceOf[WebSocketHandshakeException].getResponse.statusCode)
  }
}
