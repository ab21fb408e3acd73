package com.dravivo.webui.actions.client

import com.dravivo.thirdparty.org.json.JSONObject

/**
 * Needs no core and ignores params. Every call returns an empty result.
 */
class KeepAliveAction() extends ClientAction() {

  setName(ClientActionConstants.KEEP_ALIVE);

  override def execute(params: JSONObject): Map[String, Any] = {
    // Nothing to do; returns an empty result.
    Map()
  }
}
