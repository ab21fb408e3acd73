package com.dravivo.webui.jsonserialization

import scala.jdk.CollectionConverters._

import com.dravivo.thirdparty.org.json.JSONObject

/**
 * A new value the client sends for one member of an object; a change of a member the user may not write must
 * carry the hash the server gave that change.
 */
sealed trait MemberChange {
  def value: Option[String]
}
case class HashedMemberChange(value: Option[String], hash: String) extends MemberChange
case class UnhashedMemberChange(value: Option[String]) extends MemberChange

/**
 * The changes of one object: {"<guid>": {"<member>": {"value": ..., "hash": ...}}} gives one per guid.
 */
case class IncomingChange(id: Long, members: Map[String, MemberChange])

object IncomingChange {
  def parse(changes: JSONObject): Iterable[IncomingChange] = changes.keySet.asScala.toSeq.map { guid =>
    val members = changes.getJSONObject(guid)
    IncomingChange(guid.toLong, members.keySet.asScala.toSeq.map { name =>
      val change = members.getJSONObject(name)
      val value = change.opt("value") match {
        case null | JSONObject.NULL => None
        case a: org.json.JSONArray => Some(a.toList.asScala.mkString(","))
        case v => Some(v.toString)
      }
      name -> (if (change.has("hash")) HashedMemberChange(value, change.getString("hash")) else UnhashedMemberChange(value))
    }.toMap)
  }
}
