package com.dravivo.webui.requesthandling

import com.dravivo.externalinterface.connector.RequestHandler
import com.dravivo.filedocumentprocessor.FileDocumentProcessor
import com.dravivo.m2ee.api.{IMxRuntimeRequest, IMxRuntimeResponse}
import com.dravivo.systemwideinterfaces.core.IContext
import com.dravivo.webui.internal.WebUI
import com.dravivo.webui.requesthandling.helpers.{ContextHandling, SessionHandling}

/**
 * File documents: GET downloads one (the session of the cookie), POST uploads the contents of one (the session of
 * the cookie and its CSRF token); both in a client context of that session. 401 without a session (460 for an
 * upload whose session a newer login ended), 405 for other methods.
 */
class FileRequestHandler(protected val webUI: WebUI) extends RequestHandler with SessionHandling with ContextHandling {
  import FileRequestHandler._

  private val downloadHelper = new FileDownloadHelper(core, new FileDocumentProcessor(core), logger, formatDate, getExpiresTimeStamp)
  private val uploadHelper = new FileUploadHelper(webUI, core, buildUserInfo, logger)

  private def buildUserInfo(context: IContext): String = s"(user '${context.getSession.getUserName}')"

  override protected def processRequest(request: IMxRuntimeRequest, response: IMxRuntimeResponse, path: String): Unit =
    request.getHttpServletRequest.getMethod match {
      case "GET" => getSessionFromRequestUnsafe(request) match {
        case Some(session) => inContext(session, request, response)(downloadHelper.handleDownload(request, response, _))
        case None => response.setStatus(401)
      }
      case "POST" => getSessionFromRequestSafe(request) match {
        case Some(session) =>
          session.keepAlive()
          inContext(session, request, response)(uploadHelper.handleUpload(request, response, _))
        case None => response.setStatus(if (sessionKilledByNewLogin(request)) 460 else 401)
      }
      case _ => response.setStatus(405)
    }
}

object FileRequestHandler {
  /** Download: "window" shows the file in the browser where it can. */
  val TARGET_PARAMETER = "target"
  val WINDOW = "window"
  /** Download of an image: "true" gives its thumbnail. */
  val THUMB_PARAMETER = "thumb"
  /** Upload: the largest file accepted, in MB. */
  val MAX_FILE_SIZE_PARAMETER = "maxFileSize"
  /** Upload of an image: the box (pixels) its thumbnail must fit in. */
  val THUMB_WIDTH_PARAMETER = "width"
  val THUMB_HEIGHT_PARAMETER = "height"
}
