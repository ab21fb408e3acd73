package com.dravivo.webui.actions.client

import scala.collection.JavaConverters.seqAsJavaListConverter
import scala.collection.JavaConverters.collectionAsScalaIterableConverter
import com.dravivo.core.ICore
import com.dravivo.thirdparty.org.json.JSONObject

class DeleteAction(core: ICore) extends ClientAction() {

  setName(ClientActionConstants.DELETE);

  override def execute(params: JSONObject): Map[String, Any] = {
    val jGuids = params.getJSONArray(ClientActionConstants.GUIDS).toCollection()

    // Every entry must be a string. Any other value fails the cast before anything is deleted.
    val ids = jGuids
      .asScala
      .map(guid =>
        core.createDravivoIdentifier(guid.asInstanceOf[String]))

    core.delete(context(), core.retrieveIdList(context(), ids.toList.asJava))
    Map.empty
  }
}
