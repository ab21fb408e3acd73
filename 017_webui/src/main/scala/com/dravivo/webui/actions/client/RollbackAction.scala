package com.dravivo.webui.actions.client

import com.dravivo.core.ICore
import com.dravivo.systemwideinterfaces.core.IDravivoObject
import com.dravivo.thirdparty.org.json.JSONObject

import scala.collection.JavaConverters._

class RollbackAction(core: ICore) extends ClientAction() {

  setName("rollback")

  override def execute(params: JSONObject): Map[String, Any] = {
    val guids = params.getJSONArray("guids").toCollection.asScala.map(_.toString)
    // The set removes duplicate guids, so each object is rolled back once.
    val mxids = guids.toSet[String].map(core.createDravivoIdentifier)
    // Objects that cannot be retrieved are skipped.
    mxids.flatMap(mxid => Option(core.retrieveId(getContext(), mxid)) map (core.rollback(context(), _: IDravivoObject)))
    // Always replies with an empty map.
    Map.empty
  }
}
