package com.dravivo.webui.actions.client

import com.dravivo.webui.WebUIException
import com.dravivo.webui.actions.ActionUtil
import com.dravivo.webui.internal.WebUI
import com.dravivo.webui.jsonserialization.ValueConverter
import com.dravivo.webui.requesthandling.ClientContext
import spray.json.JsObject

/**
 * The microflows that executemicroflow started in the background, each under its session and the id the client
 * chose: the core runs and stores them; a poll gets the result once the job is done.
 */
class StoredAsyncActionRunner(webUI: WebUI) {
  private val core = webUI.getRuntime.getMainComponent.core

  /**
   * None while the job runs; when it is done its result as executemicroflow answers it (given once; a failed job
   * throws its error). An id the session has no job under is an error.
   */
  def poll(context: ClientContext, asyncId: Long): Option[JsObject] = {
    val job = core.getAsyncResult(context, asyncId).getOrElse(throw new WebUIException(s"No background job with id $asyncId"))
    job.value.map { result =>
      core.removeAsyncResult(context, asyncId)
      ActionUtil.toScalaResult2(ValueConverter.convertMicroflowResultValue(webUI.getDecimalMathContext, context, result.get))
    }
  }
}
