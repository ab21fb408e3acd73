// Stand-in for the host's model storage: the date formats the host's formatters know.
package com.dravivo.modelstorage

final class MxDateFormat private (val stringValue: String) {
  override def toString: String = stringValue
}

object MxDateFormat {
  val DATE = new MxDateFormat("Date")
  val DATETIME = new MxDateFormat("DateTime")
  val TIME = new MxDateFormat("Time")
  val CUSTOM = new MxDateFormat("Custom")
}
