package com.dravivo.webui.actions.client

import com.dravivo.webui.WebUIException
import com.dravivo.webui.actions.ActionUtil
import com.dravivo.webui.internal.WebUI
import com.dravivo.webui.jsonserialization.ValueConverter
import com.dravivo.webui.requesthandling.ClientContext
import com.dravivo.webui.requesthandling.helpers.StateHandling
import spray.json.JsObject

/**
 * The microflows that executemicroflow started in the background (and the export's jobs), each under its session
 * and the id the client chose: the core runs and stores them; a poll gets the result once the job is done.
 */
class StoredAsyncActionRunner(webUI: WebUI) {
  private val core = webUI.getRuntime.getMainComponent.core
  private val w = webUI
  private val stateHandling = new StateHandling { protected val webUI: WebUI = w }

  /**
   * None while the job runs; when it is done its result as executemicroflow answers it (given once; a failed job
   * throws its error), with the state the job changed, and its feedback handed on to the polling context. An id the
   * session has no job under is an error.
   */
  def poll(context: ClientContext, asyncId: Long): Option[JsObject] = {
    val job = core.getAsyncJob(context, asyncId).getOrElse(throw new WebUIException(s"No background job with id $asyncId"))
    job.result.value.map { result =>
      core.removeAsyncResult(context, asyncId)
      val answer = ActionUtil.toJsonResult(ValueConverter.convertMicroflowResultValue(webUI.getDecimalMathContext, context, result.get))
      job.context match {
        case jobContext: ClientContext =>
          jobContext.getFeedbackList.forEach(context.addFeedback(_))
          JsObject(answer.fields ++ stateHandling.outgoingStateJson(jobContext).fields)
        case _ => answer
      }
    }
  }
}
