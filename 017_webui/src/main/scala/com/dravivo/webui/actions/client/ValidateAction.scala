package com.dravivo.webui.actions.client

import com.dravivo.thirdparty.org.json.JSONObject

class ValidateAction extends ClientAction {

  override def execute(params: JSONObject): Map[String, Any] =
    // A non-empty validation list yields result code 551; an empty list returns an empty map.
    context.getDataValidationList.isEmpty match {
      case false => Map("result" -> 551)
      case true  => Map.empty
    }

  setName(ClientActionConstants.VALIDATE)

}
