// Stand-in for the host's data type kinds (IDataType.DataTypeEnum), as a top-level class so that Java reaches its
// constants as DataTypeEnum.X().
package com.dravivo.systemwideinterfaces.core

final class DataTypeEnum private (val name: String) {
  override def toString: String = name
}

object DataTypeEnum {
  val AutoNumber = new DataTypeEnum("AutoNumber")
  val Binary = new DataTypeEnum("Binary")
  val Boolean = new DataTypeEnum("Boolean")
  val Currency = new DataTypeEnum("Currency")
  val Datetime = new DataTypeEnum("Datetime")
  val Decimal = new DataTypeEnum("Decimal")
  val Enum = new DataTypeEnum("Enum")
  val Float = new DataTypeEnum("Float")
  val HashString = new DataTypeEnum("HashString")
  val Integer = new DataTypeEnum("Integer")
  val Long = new DataTypeEnum("Long")
  val String = new DataTypeEnum("String")
  val values: Seq[DataTypeEnum] = Seq(AutoNumber, Binary, Boolean, Currency, Datetime, Decimal, Enum, Float, HashString, Integer, Long, String)

  /** The kind of a model type name, in any case ("DateTime" is Datetime). */
  def valueOf(name: String): DataTypeEnum =
    values.find(_.name.equalsIgnoreCase(name)).getOrElse(throw new IllegalArgumentException("No data type '" + name + "'"))
}
