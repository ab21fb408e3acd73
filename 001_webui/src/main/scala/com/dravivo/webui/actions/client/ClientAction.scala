package com.dravivo.webui.actions.client

import com.dravivo.thirdparty.org.json.JSONObject
import com.dravivo.webui.requesthandling.ClientContext

/**
 * An action of the client API in the form that reads the request's params and returns its answer's fields; the
 * context of the request it serves is set before execute (per thread, so one instance serves requests at once).
 */
abstract class ClientAction {
  private var name: String = _
  private val clientContext = new ThreadLocal[ClientContext]

  def setName(name: String): Unit = this.name = name
  def getName: String = name

  def context(): ClientContext = clientContext.get
  def getContext: ClientContext = context()
  def setContext(context: ClientContext): Unit = clientContext.set(context)

  @throws[Exception]
  def execute(params: JSONObject): Map[String, Any]
}
