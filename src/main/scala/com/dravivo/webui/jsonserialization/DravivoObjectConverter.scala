package com.dravivo.webui.jsonserialization

import scala.jdk.CollectionConverters._

import com.dravivo.basis.action.Context
import com.dravivo.systemwideinterfaces.core.{IContext, IDravivoObject, IDravivoObjectMember}
import com.dravivo.webui.requesthandling.HashUtilImpl

/**
 * Objects as the client gets them: {guid, objectType, hash, attributes: {name: {value, readonly}}}, with the
 * members the user may read and their values before this request's changes, which the hash covers.
 */
object DravivoObjectConverter {

  def convert(context: IContext, obj: IDravivoObject): Map[String, Any] = convert(context, obj, Set.empty[String])

  /** Only the named attributes when there are names (and the user may read them). */
  def convert(context: IContext, obj: IDravivoObject, attributes: Set[String]): Map[String, Any] = {
    val members: Seq[(String, IDravivoObjectMember[_])] = obj.getMembers(context).asScala.toSeq.filter { case (name, member) =>
      (attributes.isEmpty || attributes.contains(name)) && member.hasReadAccess(context)
    }
    val hash = context match {
      case c: Context => Map("hash" -> HashUtilImpl.calculateHash(c, obj))
      case _ => Map.empty
    }
    Map[String, Any](
      "guid" -> obj.getId().toLong.toString,
      "objectType" -> obj.getType,
      "attributes" -> members.map { case (name, member) =>
        name -> Map("value" -> MemberValueConverter.toClientValue(member.getOriginalValue(context)),
                    "readonly" -> !member.hasWriteAccess(context))
      }.toMap
    ) ++ hash
  }
}
