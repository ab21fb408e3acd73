package com.dravivo.webui.actions.client.internal

import java.time.Instant

import com.dravivo.thirdparty.org.json.JSONObject
import com.dravivo.webui.WebUIException
import com.dravivo.webui.internal.WebUI
import com.dravivo.webui.requesthandling.ClientContext
import spray.json._

/**
 * Writes the log lines a client sends ({"params": {"id": <client id>, "logs": [{"t", "m", "n", "l"}]}}) to the
 * client's log nodes ("Client" or "Client_*"), each with the client id and its time.
 */
class LogClientLogsAction(webUI: WebUI) extends ((ClientContext, JSONObject) => Either[Int, JsValue]) with LogClientLogsActionParser {

  override def apply(context: ClientContext, json: JSONObject): Either[Int, JsValue] = {
    val params = JsonParser(json.toString).convertTo[Option[LogsActionParams]].getOrElse(throw new WebUIException("Invalid client logs"))
    params.logs.foreach { log =>
      webUI.getLogger(log.getNode()).log(log.level, s"${log.message} (client ${params.id}, ${Instant.ofEpochMilli(log.timestamp)})")
    }
    Right(JsObject.empty)
  }
}
