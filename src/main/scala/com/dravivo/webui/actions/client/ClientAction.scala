package com.dravivo.webui.actions.client

import com.dravivo.systemwideinterfaces.core.IDravivoObject
import com.dravivo.thirdparty.org.json.JSONObject
import com.dravivo.webui.jsonserialization.DravivoObjectConverter
import com.dravivo.webui.jsonserialization.XASJsonProtocol.AnyJsonWriter
import com.dravivo.webui.requesthandling.ClientContext

/**
 * A client action that takes the request's params and answers a map of result fields, in the context of the
 * request. An instance serves one request, so that work it leaves running in the background keeps that context.
 */
abstract class ClientAction {
  private var name: String = _
  private var clientContext: ClientContext = _

  def setName(name: String): Unit = this.name = name
  def getName: String = name
  def setContext(context: ClientContext): Unit = clientContext = context
  def context(): ClientContext = clientContext
  def getContext(): ClientContext = clientContext

  @throws[Exception]
  def execute(params: JSONObject): Map[String, Any]
}

object ClientAction {
  /**
   * The client API function of such actions: a new action for each request, in the request's context, given the
   * request's "params"; its result map is the answer, objects in it as the client gets objects.
   */
  def fn(newAction: () => ClientAction): RegularClientAction.Fn = RegularClientAction.Helpers.alwaysSuccess { (context, params) =>
    val action = newAction()
    action.setContext(context)
    AnyJsonWriter.write(action.execute(params).map {
      case (key, obj: IDravivoObject) => key -> DravivoObjectConverter.convert(context, obj)
      case other => other
    })
  }
}
