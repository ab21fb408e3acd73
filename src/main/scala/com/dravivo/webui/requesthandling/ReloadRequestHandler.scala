package com.dravivo.webui.requesthandling

import javax.servlet.ServletContext

import com.dravivo.basis.component.LocalComponent
import com.dravivo.externalinterface.connector.RequestHandler
import com.dravivo.m2ee.api.{IMxRuntimeRequest, IMxRuntimeResponse}
import org.eclipse.jetty.websocket.api.{Session, WebSocketAdapter, WebSocketPolicy}
import org.eclipse.jetty.websocket.server.WebSocketServerFactory
import org.eclipse.jetty.websocket.servlet.{ServletUpgradeRequest, ServletUpgradeResponse, WebSocketCreator}

import scala.collection.mutable
import scala.jdk.CollectionConverters._

/**
 * Holds every open reload socket so notifyClients can send "DRAVIVO_RELOAD" to all of them.
 */
class ReloadRequestHandler(component: LocalComponent) extends RequestHandler(component) {
  // A concurrent set: sockets open and close on the server's threads while notifyClients runs on another.
  private val sessions: mutable.Set[Session] = java.util.concurrent.ConcurrentHashMap.newKeySet[Session]().asScala

  class ReloadWebSocket extends WebSocketAdapter {

    override def onWebSocketConnect(session: Session): Unit = {
      super.onWebSocketConnect(session)
      sessions += session
    }

    override def onWebSocketClose(statusCode: Int, reason: String): Unit = {
      // Removed before calling super, since the adapter's close handling clears its session and
      // getSession would then return null.
      sessions -= getSession
      super.onWebSocketClose(statusCode, reason)
    }
  }

  private val webSocketCreator = new WebSocketCreator {
    override def createWebSocket(req: ServletUpgradeRequest,
                                 resp: ServletUpgradeResponse): ReloadWebSocket =
      new ReloadWebSocket
  }

  private var factory: WebSocketServerFactory = _

  /** One factory, started at the first request, serves every request. */
  private def webSocketFactory(servletContext: ServletContext): WebSocketServerFactory = synchronized {
    if (factory == null) {
      factory = new WebSocketServerFactory(servletContext, WebSocketPolicy.newServerPolicy)
      factory.register(classOf[ReloadWebSocket])
      factory.start()
    }
    factory
  }

  def notifyClients(): Unit = {
    // Iterates over a copy because the catch below removes from sessions during the loop, which
    // would otherwise change the set being traversed.
    sessions.clone().foreach { session =>
      try {
        session.getRemote.sendString("DRAVIVO_RELOAD")
      } catch {
        // a session that can no longer be reached is dropped
        case _: Throwable => sessions -= session
      }
    }
  }

  override def processRequest(request: IMxRuntimeRequest, response: IMxRuntimeResponse, path: String): Unit = {
    webSocketFactory(request.getHttpServletRequest.getServletContext)
      .acceptWebSocket(webSocketCreator, request.getHttpServletRequest, response.getHttpServletResponse)
  }
}
