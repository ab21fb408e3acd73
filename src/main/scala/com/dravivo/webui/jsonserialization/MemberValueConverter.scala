package com.dravivo.webui.jsonserialization

import java.io.InputStream

import scala.jdk.CollectionConverters._

import com.dravivo.systemwideinterfaces.core.{IContext, IDravivoIdentifier, IDravivoObjectMember}

/**
 * Member values as the client gets them and as hashes are calculated over them: dates as milliseconds, decimals
 * as plain text, references as ids and reference sets as ids in order; binary contents never travel.
 */
object MemberValueConverter {

  /** The text form of the member's value before this request's changes, None for no value. */
  def transformOriginalMemberValue(context: IContext, member: IDravivoObjectMember[_]): Option[String] =
    asText(member.getOriginalValue(context))

  def transformMemberValue(context: IContext, member: IDravivoObjectMember[_]): Option[String] =
    asText(member.getValue(context))

  def asText(value: Any): Option[String] = value match {
    case null | _: InputStream => None
    case d: java.util.Date => Some(d.getTime.toString)
    case d: java.math.BigDecimal => Some(d.stripTrailingZeros.toPlainString)
    case id: IDravivoIdentifier => Some(id.toLong.toString)
    case ids: java.util.List[_] => Some(ids.asScala.map { case id: IDravivoIdentifier => id.toLong }.sorted.mkString(","))
    case other => Some(other.toString)
  }

  /** The value for the client's JSON: numbers, booleans and texts as they are, the rest as asText gives it. */
  def toClientValue(value: Any): Any = value match {
    case n: Integer => n
    case n: java.lang.Long => n
    case b: java.lang.Boolean => b
    case d: java.util.Date => d.getTime
    case ids: java.util.List[_] => ids.asScala.map { case id: IDravivoIdentifier => id.toLong.toString }.toList
    case other => asText(other).orNull
  }
}
