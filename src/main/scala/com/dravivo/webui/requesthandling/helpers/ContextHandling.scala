package com.dravivo.webui.requesthandling.helpers

import com.dravivo.basis.action.RuntimeRequest
import com.dravivo.basis.session.Session
import com.dravivo.m2ee.api.{IMxRuntimeRequest, IMxRuntimeResponse}
import com.dravivo.thirdparty.org.json.JSONObject
import com.dravivo.webui.requesthandling.ClientContext

/**
 * Runs a request's work in a new client context of its session; the background jobs it started begin when it ends.
 */
trait ContextHandling {

  def inContext(session: Session, request: IMxRuntimeRequest, response: IMxRuntimeResponse,
                skipAutoCommitCheckOnTransactionEnd: Boolean = false)(f: ClientContext => Unit): Unit = {
    val context = new ClientContext(session, false, skipAutoCommitCheckOnTransactionEnd)
    context.runtimeRequest = Some(new RuntimeRequest)
    try f(context) finally context.runtimeRequest.foreach(_.end())
  }

  /**
   * The request's params; an empty object when it has none.
   */
  def getParams(jsonRequest: JSONObject): JSONObject =
    Option(jsonRequest.optJSONObject("params")).getOrElse(new JSONObject())
}
