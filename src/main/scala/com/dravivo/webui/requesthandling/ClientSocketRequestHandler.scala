/*
 * Turns incoming requests into WebSocket connections for browser clients, keeps the set of open
 * client sessions, writes client log messages to a "Client" logger and pushes a reload signal to
 * every connected client. processRequest builds one shared Jetty factory on first use and hands
 * each upgrade to webSocketCreator, which makes a ClientWebSocket. Each ClientWebSocket adds
 * itself to sessions on connect and removes itself on close. notifyClients reads that same set
 * from another thread.
 */
package com.dravivo.webui.requesthandling

import com.dravivo.basis.component.LocalComponent
import com.dravivo.externalinterface.connector.RequestHandler
import com.dravivo.logging.LogLevel
import com.dravivo.m2ee.api.{IMxRuntimeRequest, IMxRuntimeResponse}
import javax.servlet.ServletContext
import org.eclipse.jetty.websocket.api.{Session, WebSocketAdapter, WebSocketPolicy}
import org.eclipse.jetty.websocket.server.WebSocketServerFactory
import org.eclipse.jetty.websocket.servlet.{ServletUpgradeRequest, ServletUpgradeResponse, WebSocketCreator}

import scala.jdk.CollectionConverters._

class ClientSocketRequestHandler(component: LocalComponent) extends RequestHandler(component) {

  class ClientWebSocket extends WebSocketAdapter {

    override def onWebSocketConnect(session: Session): Unit = {
      super.onWebSocketConnect(session)
      sessions += session
    }

    override def onWebSocketClose(statusCode: Int, reason: String): Unit = {
      sessions -= getSession
      super.onWebSocketClose(statusCode, reason)
    }

    override def onWebSocketText(message: String): Unit = {

      // Text is read as "action:rest", so "log:warn:disk full" gives action "log", then level
      // "warn" (upper-cased to WARN) and body "disk full"; other actions are ignored.
      val (action, levelAndBody) = takeWord(message, ':')
      action match {
        case "log" =>

          val (level, body) = takeWord(levelAndBody, ':')
          clientLogger.log(LogLevel.valueOf(level.toUpperCase), body)
        case _ =>
      }

      super.onWebSocketText(message)
    }

    private def takeWord(s: String, sep: Char) = {
      // dropWhile strips every leading separator, so "a::b" gives ("a", "b"), and text with no
      // separator gives (text, "").
      val (word, rest) = s.span(_ != sep)
      (word, rest.dropWhile(_ == sep))
    }
  }

  private val clientLogger = component.core.getLogger("Client")

  // A concurrent set: sockets open and close on the server's threads while notifyClients runs on another.
  private val sessions = java.util.concurrent.ConcurrentHashMap.newKeySet[Session]().asScala

  private val webSocketCreator = new WebSocketCreator {
    override def createWebSocket(req: ServletUpgradeRequest, resp: ServletUpgradeResponse): ClientWebSocket = new ClientWebSocket
  }

  private var factory: WebSocketServerFactory = _

  /** One factory, started at the first request, serves every request. */
  private def webSocketFactory(servletContext: ServletContext) = synchronized {
    // The lock makes two requests arriving together at the start build and start only one factory.
    if (factory == null) {
      factory = new WebSocketServerFactory(servletContext, WebSocketPolicy.newServerPolicy())
      factory.register(classOf[ClientWebSocket])
      factory.start()
    }
    factory
  }

  /**
   * Iterating a clone lets the catch block remove sessions without changing the collection being
   * walked.
   */
  def notifyClients(): Unit = sessions.clone().foreach { session =>
    try {
      session.getRemote.sendString("DRAVIVO_RELOAD")
    } catch {
      case t: Throwable => // drop sessions that can no longer be reached
        sessions -= session
    }
  }

  override protected def processRequest(request: IMxRuntimeRequest, response: IMxRuntimeResponse, path: String): Unit = {
    val servletContext = request.getHttpServletRequest.getServletContext
    webSocketFactory(servletContext).acceptWebSocket(webSocketCreator, request.getHttpServletRequest, response.getHttpServletResponse)
  }
}
