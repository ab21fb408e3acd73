package com.dravivo.webui.requesthandling.output

import spray.json._

import com.dravivo.basis.component.InternalCore
import com.dravivo.m2ee.api.IMxRuntimeResponse
import com.dravivo.webui.jsonserialization.HtmlEscape
import com.dravivo.webui.requesthandling.ClientContext
import com.dravivo.webui.jsonserialization.OutgoingState

/**
 * For clients that upload from a form into a frame: an HTML page whose textarea holds the JSON object; on success
 * {"result": 200, "committed": [ids]}.
 */
class HTMLUploadOutputFactory(core: InternalCore) extends UploadOutputFactory {
  def createWriter(response: IMxRuntimeResponse): UploadOutput = new JsonUploadOutput(core.getLogger("WebUI")) {
    def writeStart(): Unit = {
      response.setContentType("text/html")
      response.setCharacterEncoding("UTF-8")
    }
    protected def successFields(context: ClientContext, state: OutgoingState): JsObject =
      JsObject("result" -> JsNumber(200), "committed" -> JsArray(state.committed.map(id => JsString(id.toString)).toVector))
    def writeEnd(): Unit = response.getWriter.write("<html><body><textarea>" + HtmlEscape.escape(json()) + "</textarea></body></html>")
  }
}
