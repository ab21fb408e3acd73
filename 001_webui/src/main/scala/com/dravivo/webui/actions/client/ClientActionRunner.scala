package com.dravivo.webui.actions.client

import com.dravivo.thirdparty.org.json.JSONObject
import com.dravivo.webui.internal.WebUI
import com.dravivo.webui.jsonserialization.XASJsonProtocol.AnyJsonWriter

/**
 * A ClientAction as an action of the client API: it runs in the request's context on the request's params, and its
 * answer's fields become the JSON answer.
 */
object ClientActionRunner {
  def apply(webUI: WebUI, action: ClientAction): ClientAction2 = RegularClientAction(webUI, (context, json: JSONObject) => {
    action.setContext(context)
    try Right(AnyJsonWriter.write(action.execute(Option(json.optJSONObject("params")).getOrElse(new JSONObject()))))
    finally action.setContext(null)
  })
}
