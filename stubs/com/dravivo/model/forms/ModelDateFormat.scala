// Stand-in for the host's model: the date format of a formatted widget or grid column (model value "Date", ...).
package com.dravivo.model.forms

final class ModelDateFormat private (val stringValue: String) {
  override def toString: String = stringValue
}

object ModelDateFormat {
  val DATE = new ModelDateFormat("Date")
  val DATETIME = new ModelDateFormat("DateTime")
  val TIME = new ModelDateFormat("Time")
  val CUSTOM = new ModelDateFormat("Custom")
}
