package com.dravivo.webui.actions.client

import com.dravivo.core.ICore
import com.dravivo.thirdparty.org.json.JSONObject

class InstantiateAction(core: ICore) extends ClientAction() {

  setName(ClientActionConstants.INSTANTIATE);

  override def execute(params: JSONObject): Map[String, Any] = {
    val objectType = params.getString(ClientActionConstants.OBJECT_TYPE);

    val mxObject = core.instantiate(context(), objectType)
    // The new object's id is returned as the decimal string of its long value.
    Map(ClientActionConstants.ACTION_RESULT -> mxObject.getId.toLong.toString)
  }
}
