package com.dravivo.webui.requesthandling.helpers

import com.dravivo.basis.session.Session
import com.dravivo.logging.Logging
import com.dravivo.m2ee.api.IMxRuntimeRequest
import com.dravivo.thirdparty.org.json.JSONObject

/**
 * Logs each client request's action, user and duration on the "RequestProfiling" node (trace level).
 */
trait ProfileHandling {

  def profileRequest(jsonRequest: JSONObject, request: IMxRuntimeRequest, session: Session)(f: => Unit): Unit = {
    val logger = Logging.getLogger("RequestProfiling")
    val start = System.nanoTime()
    try f
    finally if (logger.isTraceEnabled)
      logger.trace(s"Action '${jsonRequest.optString("action")}' of '${session.getUserName}' took ${(System.nanoTime() - start) / 1000000} ms")
  }
}
