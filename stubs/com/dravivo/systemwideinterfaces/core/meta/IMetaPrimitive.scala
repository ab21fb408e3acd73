// Stand-in for the host's domain-model metadata: an attribute of an entity.
package com.dravivo.systemwideinterfaces.core.meta

trait IMetaPrimitive {
  def getName: String
  def getParent: IMetaObject
  def getType: PrimitiveType
  /** A calculated attribute: it is not stored, so a partial retrieve cannot list it. */
  def isVirtual: Boolean
  def isDecimal: Boolean = getType == PrimitiveType.Decimal
  def isNumeric: Boolean = getType.isNumeric
  def getEnumeration: IMetaEnumeration
  /** The values of an enumeration attribute; null for other attributes. */
  def getEnumValues: java.util.Collection[_ <: IMetaEnumValue] = Option(getEnumeration).map(_.getEnumValues.values).orNull
  def getDefaultValue: String
  def getLength: Int
  def shouldLocalizeDate: Boolean
}

object IMetaPrimitive {
  type PrimitiveType = com.dravivo.systemwideinterfaces.core.meta.PrimitiveType
  val PrimitiveType = com.dravivo.systemwideinterfaces.core.meta.PrimitiveType
}

final class PrimitiveType private (val name: String, val isNumeric: Boolean) {
  override def toString: String = name
}

/** The attribute types; `valueOf` takes the model's type name ("String", "DateTime", ...). */
object PrimitiveType {
  val String = new PrimitiveType("String", false)
  val Integer = new PrimitiveType("Integer", true)
  val Long = new PrimitiveType("Long", true)
  val Decimal = new PrimitiveType("Decimal", true)
  val Boolean = new PrimitiveType("Boolean", false)
  val DateTime = new PrimitiveType("DateTime", false)
  val Enum = new PrimitiveType("Enum", false)
  val AutoNumber = new PrimitiveType("AutoNumber", true)
  val HashString = new PrimitiveType("HashString", false)
  val Binary = new PrimitiveType("Binary", false)
  val Float = new PrimitiveType("Float", true)
  val Currency = new PrimitiveType("Currency", true)
  val values: Seq[PrimitiveType] = Seq(String, Integer, Long, Decimal, Boolean, DateTime, Enum, AutoNumber, HashString, Binary, Float, Currency)

  def valueOf(name: String): PrimitiveType =
    values.find(_.name == name).getOrElse(throw new IllegalArgumentException("No primitive type '" + name + "'"))
}
