package com.dravivo.webui.jsonserialization

import com.dravivo.basis.action.Context
import com.dravivo.basis.component.InternalCore
import com.dravivo.basis.objectmanagement.SchemeManager
import com.dravivo.systemwideinterfaces.core.IDravivoObject
import com.dravivo.thirdparty.org.json.JSONObject

/**
 * An object the client holds and sends with a request: {guid, objectType, hash, attributes: {name: {value}}},
 * its values as the server last gave them.
 */
class IncomingObject(val data: ObjectData)

object IncomingObject {
  def parse(json: JSONObject): IncomingObject = new IncomingObject(new JsonObjectData(json))

  def unapply(incoming: IncomingObject): Some[(Option[String], Map[String, Any])] =
    Some((incoming.data.getHash, incoming.data.getAttributes.toMap))

  /** The object with the values it came with as its values before this request. */
  def toDravivoObject(core: InternalCore, schemeManager: SchemeManager, context: Context, incoming: IncomingObject): IDravivoObject =
    MxObjectWithHash(incoming.data, context).mxobject
}
