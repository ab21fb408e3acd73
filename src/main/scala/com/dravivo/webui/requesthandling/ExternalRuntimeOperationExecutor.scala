/*
 * Declares a named executor for a runtime operation that takes the client context, raw JSON and
 * parsed parameters, and returns either an Int or a JSON object.
 */
package com.dravivo.webui.requesthandling

import com.dravivo.basis.value.DravivoValue
import com.dravivo.thirdparty.org.json.JSONObject
import com.dravivo.webui.model.forms.ModelRuntimeOperation
import spray.json.JsObject

/**
  * An interface for external runtime operations.
  */
trait ExternalRuntimeOperationExecutor {
  def name: String

  def apply(clientContext: ClientContext,
            jsonParams: JSONObject,
            operation: ModelRuntimeOperation,
            parameterMap: Map[String, DravivoValue]
           ): Either[Int, JsObject]
}
