package com.dravivo.webui.actions.client.offline.internal

import scala.language.postfixOps
import scala.util.Try

import com.dravivo.basis.session.Session
import com.dravivo.m2ee.api.IMxRuntimeRequest
import com.dravivo.m2ee.api.IMxRuntimeResponse
import com.dravivo.thirdparty.org.json.JSONObject
import com.dravivo.webui.actions.client.ClientAction2
import com.dravivo.webui.jsonserialization.ResultSerializer
import com.dravivo.webui.requesthandling.ClientContext
import com.dravivo.webui.requesthandling.helpers.ProfileHandling
import com.dravivo.webui.requesthandling.helpers.ContextHandling
import com.dravivo.webui.requesthandling.helpers.SessionHandling

import spray.json.JsObject
import spray.json.JsonParser

/**
  * Base for offline client actions, with session, context and profile handling (see below)
  */
abstract class OfflineClientAction(skipAutoCommitCheckOnTransactionEnd: Boolean) extends ClientAction2
  with ContextHandling
  with SessionHandling
  with ProfileHandling {

  /**
    * Reads the json instance and uses template method 'handleRequest'. If the request handling throws an exception,
    * status 560 with an empty json object is returned to the client.
    * It does some of the heavy lifting, calling:
    *   * getSessionFromRequestSafe
    *   * inContext
    *   * handleRequest
    *   * profileRequest
    */
  override def execute(jsonRequest: JSONObject, resultWriter: ResultSerializer, request: IMxRuntimeRequest, response: IMxRuntimeResponse): Unit = {
    def execute(session: Session): Unit = {
      session.keepAlive()
      inContext(session, request, response, skipAutoCommitCheckOnTransactionEnd) { context =>
        // Parse and handling failures both land in recover: any Exception gives 560 with an empty
        // object, while other throwables captured by Try are rethrown by get.
        val (status, jsonResponse) = Try {
          // Round-trips through the string to turn the org.json object into a spray JsObject.
          val jsonString = jsonRequest.toString
          val jsObject = JsonParser(jsonString).asJsObject
          handleRequest(context, jsObject)
        } map {
          jsonResult => (200, jsonResult)
        } recover {
          case _: Exception => (560, JsObject())
        } get

        response.setStatus(status)
        resultWriter.generateJsResult(jsonResponse)
      }
    }

    getSessionFromRequestSafe(request) match {
      case None =>
        // Without a session, 460 means it was ended by a newer login, otherwise 401; no body is
        // written either way.
        val status = if (sessionKilledByNewLogin(request)) {
          460
        } else {
          401
        }
        response.setStatus(status);
      case Some(session) =>
        profileRequest(jsonRequest, request, session)(execute(session))
    }
  }

  /**
   * Any Exception thrown here reaches the client as 560 with an empty object.
   */
  protected def handleRequest(context: ClientContext, params: JsObject): JsObject
}
