/*
 * Serves a client create request: the core builds an object of the requested type, a non-null
 * result is registered as a session client root, and the object is returned.
 */
package com.dravivo.webui.actions.client

import collection.JavaConversions._

import com.dravivo.core.component.ICore
import com.dravivo.webui.actions.client.ClientActionConstants._

import org.json.JSONObject
import java.util

class CreateAction(core:ICore) extends ClientAction {
  
  setName(CREATE)
  
  override def execute(params: JSONObject): util.Map[String, Object] = {
    val objectType = params.getString(OBJECT_TYPE)
    val mxObject = core.create(context, objectType)
    val session = context.getSession
    if (mxObject != null) {
      session.addToClientRoots(mxObject.getId)
    }
    // JavaConversions implicitly wraps this Scala map as the java.util.Map the signature requires;
    // a null object is still returned under MXOBJECT.
    collection.immutable.Map[String, Object](MXOBJECT -> mxObject)
  }
  
}
