package com.dravivo.webui.actions.client

import com.dravivo.core.ICore
import com.dravivo.thirdparty.org.json.JSONObject
import com.dravivo.webui.jsonserialization.DravivoObjectConverter

import scala.collection.JavaConverters._

class RetrieveByPathAction(core: ICore) extends ClientAction() {

  setName("retrieve_by_path")

  override def execute(params: JSONObject) : Map[String, Any] = {
    // pre-process input
    val id = params.getString("id")
    val path = params.getString("path")
    // getString throws when direction is absent; any value other than "reverse" traverses forward.
    val direction = params.getString("direction")
    val entity = params.optString("entity", null) // null when not specified
    // retrieve result
    val mxObject = core.retrieveId(context, core.createDravivoIdentifier(id))
    val isReverse = direction == "reverse"
    val MxObjects = core.retrieveByPath(context, mxObject, path, entity, isReverse).asScala.toList
    // post-process output
    // return data response map
    Map(ClientActionConstants.MXOBJECTS -> MxObjects.map(DravivoObjectConverter.convert(context, _)))
  }

}
