package com.dravivo.webui.requesthandling.helpers

import java.util.UUID

import scala.util.Try

import com.dravivo.basis.component.InternalCore
import com.dravivo.basis.session.Session
import com.dravivo.m2ee.api.IMxRuntimeRequest
import com.dravivo.webui.internal.WebUI

object SessionHandling {
  val SessionCookie = "XASSESSIONID"
  val CsrfTokenHeader = "X-Csrf-Token"
}

/**
 * Finds the session of a request by its session cookie.
 */
trait SessionHandling {
  protected val webUI: WebUI

  protected val core: InternalCore = webUI.getRuntime.getMainComponent.core

  private def sessionIdOf(request: IMxRuntimeRequest): Option[UUID] =
    Option(request.getHttpServletRequest.getCookies).toSeq.flatten
      .find(_.getName == SessionHandling.SessionCookie)
      .flatMap(cookie => Try(UUID.fromString(cookie.getValue)).toOption)

  /**
   * The session named by the cookie, whoever sent the request: for answers that change nothing.
   */
  def getSessionFromRequestUnsafe(request: IMxRuntimeRequest): Option[Session] =
    sessionIdOf(request).flatMap(webUI.getRuntime.getMainComponent.sessionManager.getSession)

  /**
   * The session named by the cookie, when the request also carries that session's CSRF token.
   */
  def getSessionFromRequestSafe(request: IMxRuntimeRequest): Option[Session] =
    getSessionFromRequestUnsafe(request).filter(_.getCsrfToken == request.getHeader(SessionHandling.CsrfTokenHeader))

  def sessionKilledByNewLogin(request: IMxRuntimeRequest): Boolean =
    sessionIdOf(request).exists(webUI.getRuntime.getMainComponent.sessionManager.isKilledByNewLogin)
}
