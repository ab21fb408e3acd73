/*
 * Reads an object id and a schema UUID from the params, resolves that schema's retrieval schema,
 * fetches the objects from the core, registers each as a session client root and returns them
 * under the objects key.
 */
package com.dravivo.webui.actions.client

import com.dravivo.core.component.ICore
import com.dravivo.webui.internal.WebUI
import org.json.JSONObject
import java.util
import java.util.UUID
import scala.collection.JavaConverters._

class RetrieveByIdWithSchemaAction(core: ICore, webUI: WebUI) extends ClientAction {
  setName(ClientActionConstants.RETRIEVE_BY_ID_WITH_SCHEMA)

  def execute(params: JSONObject): util.Map[String, Object] = {
    val id: String = params.getString(ClientActionConstants.ID)
    val schemaId:String = params.getString(ClientActionConstants.SCHEMA)

    // A malformed schema string makes UUID.fromString throw, so nothing is retrieved.
    val schema = webUI.getSchema(UUID.fromString(schemaId)).getRetrievalSchema()

    val mxObjects = core.retrieveByIdWithSchema(context(), core.createDravivoIdentifier(id), schema)
    val session = context().getSession
    // register every retrieved object as a client root of the session
    mxObjects.asScala.foreach(mxObject => session.addToClientRoots(mxObject.getId))

    Map[String, Object](
      ClientActionConstants.MXOBJECTS -> mxObjects
    ).asJava
  }
}
