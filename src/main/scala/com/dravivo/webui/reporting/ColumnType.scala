package com.dravivo.webui.reporting

import com.dravivo.systemwideinterfaces.core.meta.IMetaPrimitive
import com.dravivo.systemwideinterfaces.core.meta.IMetaPrimitive.PrimitiveType

/**
 * The type of a report column: an attribute's type, a date format (a DateTime column), an enumeration or a plain
 * primitive type; a value's class gives the primitive type it holds (null when it is none of them).
 */
class ColumnType private (primitiveType: PrimitiveType, metaPrimitive: IMetaPrimitive, columnFormat: DateTimeFormat,
                          enumType: EnumType) {
  def this(metaPrimitive: IMetaPrimitive) = this(metaPrimitive.getType, metaPrimitive, null, null)
  def this(format: DateTimeFormat) = this(PrimitiveType.DateTime, null, format, null)
  def this(enumType: EnumType) = this(PrimitiveType.Enum, null, null, enumType)
  def this(primitiveType: PrimitiveType) = this(primitiveType, null, null, null)
  def this(valueClass: Class[_]) = this(ColumnType.typeOf(valueClass), null, null, null)

  def getPrimitiveType: PrimitiveType = primitiveType
  def getMetaPrimitive: IMetaPrimitive = metaPrimitive
  def getColumnFormat: DateTimeFormat = columnFormat
  def getEnumType: EnumType = enumType
}

object ColumnType {
  private def typeOf(valueClass: Class[_]): PrimitiveType =
    if (classOf[java.lang.Boolean].isAssignableFrom(valueClass)) PrimitiveType.Boolean
    else if (classOf[java.util.Date].isAssignableFrom(valueClass)) PrimitiveType.DateTime
    else if (classOf[java.lang.Integer].isAssignableFrom(valueClass)) PrimitiveType.Integer
    else if (classOf[java.lang.Long].isAssignableFrom(valueClass)) PrimitiveType.Long
    else if (classOf[java.lang.Number].isAssignableFrom(valueClass)) PrimitiveType.Decimal
    else if (classOf[String].isAssignableFrom(valueClass)) PrimitiveType.String
    else null
}
