package com.dravivo.webui.requesthandling.output

import spray.json.JsObject

import com.dravivo.basis.component.InternalCore
import com.dravivo.m2ee.api.IMxRuntimeResponse
import com.dravivo.webui.internal.WebUI
import com.dravivo.webui.requesthandling.ClientContext
import com.dravivo.webui.jsonserialization.OutgoingState
import com.dravivo.webui.requesthandling.helpers.StateHandling

/**
 * For clients that accept JSON: the answer is the JSON object; on success it holds the state the client must take
 * (objects, changes, committed, deleted, rolledback), as the client API's answers do.
 */
class JSONUploadOutputFactory(webUI: WebUI, core: InternalCore) extends UploadOutputFactory {
  private val w = webUI
  private val stateHandling = new StateHandling { protected val webUI: WebUI = w }

  def createWriter(response: IMxRuntimeResponse): UploadOutput = new JsonUploadOutput(core.getLogger("WebUI")) {
    def writeStart(): Unit = {
      response.setContentType("application/json")
      response.setCharacterEncoding("UTF-8")
    }
    protected def successFields(context: ClientContext, state: OutgoingState): JsObject = stateHandling.stateToJson(context, state)
    def writeEnd(): Unit = response.getWriter.write(json())
  }
}
