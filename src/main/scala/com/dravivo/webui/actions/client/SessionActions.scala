package com.dravivo.webui.actions.client

import javax.servlet.http.Cookie

import spray.json._
import spray.json.DefaultJsonProtocol._

import com.dravivo.basis.session.Session
import com.dravivo.m2ee.api.{IMxRuntimeRequest, IMxRuntimeResponse}
import com.dravivo.thirdparty.org.json.JSONObject
import com.dravivo.webui.internal.WebUI
import com.dravivo.webui.jsonserialization.ResultSerializer
import com.dravivo.webui.requesthandling.helpers.SessionHandling

private[client] object SessionActions {
  def setSessionCookie(response: IMxRuntimeResponse, value: String, maxAge: Int): Unit = {
    val cookie = new Cookie(SessionHandling.SessionCookie, value)
    cookie.setPath("/")
    cookie.setHttpOnly(true)
    cookie.setMaxAge(maxAge)
    response.getHttpServletResponse.addCookie(cookie)
  }

  /** What the client knows of its session: its user, roles, language and the CSRF token it sends back. */
  def sessionData(session: Session): JsObject = JsObject(
    "csrftoken" -> session.getCsrfToken.toJson,
    "user" -> JsObject(
      "name" -> session.getUserName.toJson,
      "anonymous" -> session.getUser.exists(_.isAnonymous).toJson,
      "roles" -> session.getUser.map(_.getUserRoleNames).getOrElse(Nil).toJson,
      "language" -> session.getUser.map(_.getLanguage.getCode).toJson
    )
  )
}

/**
 * Logs a user in with params {username, password}: a new session, its cookie, and the session data. A wrong
 * name or password answers 401 with an error.
 */
class LoginAction(protected val webUI: WebUI) extends ClientAction2 {
  override def execute(jsonRequest: JSONObject, resultWriter: ResultSerializer, request: IMxRuntimeRequest,
                       response: IMxRuntimeResponse): Unit = {
    val params = Option(jsonRequest.optJSONObject("params")).getOrElse(new JSONObject())
    val sessions = webUI.getRuntime.getMainComponent.sessionManager
    sessions.login(params.optString("username"), params.optString("password")) match {
      case Some(session) =>
        SessionActions.setSessionCookie(response, session.getId.toString, -1)
        response.setStatus(200)
        resultWriter.generateJsResult(SessionActions.sessionData(session))
      case None =>
        webUI.getLogger.info("Login failed for user '" + params.optString("username") + "'")
        response.setStatus(401)
        resultWriter.generateJsResult(JsObject("type" -> JsString("exception"), "description" -> JsString("Incorrect username or password")))
    }
  }
}

/**
 * Ends the request's session and drops its cookie.
 */
class LogoutAction(protected val webUI: WebUI) extends ClientAction2 with SessionHandling {
  override def execute(jsonRequest: JSONObject, resultWriter: ResultSerializer, request: IMxRuntimeRequest,
                       response: IMxRuntimeResponse): Unit = getSessionFromRequestSafe(request) match {
    case Some(session) =>
      webUI.getRuntime.getMainComponent.sessionManager.destroySession(session)
      SessionActions.setSessionCookie(response, "", 0)
      response.setStatus(200)
    case None => response.setStatus(401)
  }
}

/**
 * The session data of the request's session; without one, a new guest session when guests may log in, else 401 (460
 * when a newer login ended the session of the request's cookie).
 */
class GetSessionDataAction(protected val webUI: WebUI) extends ClientAction2 with SessionHandling {
  override def execute(jsonRequest: JSONObject, resultWriter: ResultSerializer, request: IMxRuntimeRequest,
                       response: IMxRuntimeResponse): Unit = {
    val sessions = webUI.getRuntime.getMainComponent.sessionManager
    getSessionFromRequestUnsafe(request).orElse {
      if (!webUI.getRuntime.getConfiguration.getEnableGuestLogin || sessionKilledByNewLogin(request)) None
      else {
        val guest = sessions.createGuestSession()
        SessionActions.setSessionCookie(response, guest.getId.toString, -1)
        Some(guest)
      }
    } match {
      case Some(session) =>
        session.keepAlive()
        response.setStatus(200)
        resultWriter.generateJsResult(SessionActions.sessionData(session))
      case None => response.setStatus(if (sessionKilledByNewLogin(request)) 460 else 401)
    }
  }
}
