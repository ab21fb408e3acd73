package com.dravivo.webui.requesthandling

import java.nio.charset.StandardCharsets

import scala.util.{Failure, Success, Try}

import com.dravivo.externalinterface.connector.RequestHandler
import com.dravivo.m2ee.api.{IMxRuntimeRequest, IMxRuntimeResponse}
import com.dravivo.thirdparty.org.json.JSONObject
import com.dravivo.webui.actions.client.ClientAction2
import com.dravivo.webui.internal.WebUI
import com.dravivo.webui.jsonserialization.ResultSerializer
import com.dravivo.webui.requesthandling.helpers.ExceptionHandling

/**
 * The client API: a POST of a JSON object {"action": name, "params": {...}, ...} runs the action of that name,
 * which answers with a JSON object and its status. 405 for another method, 400 for a body that is no JSON
 * object or names no known action; an action that fails answers as ExceptionHandling tells (560, logged).
 */
class ClientRequestHandler(webUI: WebUI, actions: Map[String, ClientAction2]) extends RequestHandler {

  override protected def processRequest(request: IMxRuntimeRequest, response: IMxRuntimeResponse, path: String): Unit = {
    val httpRequest = request.getHttpServletRequest
    if (httpRequest.getMethod != "POST") {
      response.setStatus(405)
      return
    }
    val body = new String(httpRequest.getInputStream.readAllBytes(), StandardCharsets.UTF_8)
    Try(new JSONObject(body)) match {
      case Failure(e) =>
        logger.warn("Client request is not a JSON object: " + e.getMessage)
        response.setStatus(400)
      case Success(json) =>
        actions.get(json.optString("action")) match {
          case None =>
            logger.warn("Client request for an unknown action: '" + json.optString("action") + "'")
            response.setStatus(400)
          case Some(action) =>
            response.setContentType("application/json")
            response.setCharacterEncoding("UTF-8")
            val resultWriter = new ResultSerializer(response.getWriter, true)
            try action.execute(json, resultWriter, request, response)
            catch {
              case e: Exception => response.setStatus(ExceptionHandling.processException(webUI, None, e, resultWriter))
            }
            resultWriter.close()
        }
    }
  }
}
