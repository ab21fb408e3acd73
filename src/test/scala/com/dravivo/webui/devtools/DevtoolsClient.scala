package com.dravivo.webui.devtools

import java.net.URI
import java.net.http.{HttpClient, WebSocket}
import java.util.concurrent.{CompletionStage, LinkedBlockingQueue, TimeUnit}

import spray.json._

import com.dravivo.launcher.Launcher
import com.dravivo.webui.TestServer

/** The program in development mode (one per test run), and a dev-tools websocket client as a developer's client. */
object DevtoolsClient {
  lazy val launcher: Launcher = TestServer.start("development" -> "true")
}

class DevtoolsClient(launcher: Launcher = DevtoolsClient.launcher) {
  private val received = new LinkedBlockingQueue[JsObject]()
  private val listener = new WebSocket.Listener {
    private val text = new StringBuilder
    override def onText(ws: WebSocket, data: CharSequence, last: Boolean): CompletionStage[_] = {
      text.append(data)
      if (last) { received.put(text.toString.parseJson.asJsObject); text.clear() }
      ws.request(1)
      null
    }
  }
  val socket: WebSocket = HttpClient.newHttpClient().newWebSocketBuilder()
    .buildAsync(URI.create(s"ws://127.0.0.1:${launcher.port}/devtools"), listener).join()

  /** The next message of this type; messages of other types before it are passed over. */
  def await(messageType: String): JsObject = {
    val deadline = System.currentTimeMillis() + 5000
    Iterator.continually(received.poll(deadline - System.currentTimeMillis(), TimeUnit.MILLISECONDS))
      .map(m => Option(m).getOrElse(throw new AssertionError(s"no $messageType message")))
      .find(_.fields("type") == JsString(messageType)).get
  }

  def send(message: JsObject): Unit = socket.sendText(message.compactPrint, true).join()

  def close(): Unit = socket.sendClose(WebSocket.NORMAL_CLOSURE, "").join()
}
