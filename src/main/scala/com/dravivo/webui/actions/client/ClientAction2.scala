package com.dravivo.webui.actions.client

import com.dravivo.m2ee.api.{IMxRuntimeRequest, IMxRuntimeResponse}
import com.dravivo.thirdparty.org.json.JSONObject
import com.dravivo.webui.jsonserialization.ResultSerializer

/**
 * An action of the client API: it reads the whole request and writes its answer's status and fields.
 */
trait ClientAction2 {
  def execute(jsonRequest: JSONObject, resultWriter: ResultSerializer, request: IMxRuntimeRequest,
              response: IMxRuntimeResponse): Unit
}
