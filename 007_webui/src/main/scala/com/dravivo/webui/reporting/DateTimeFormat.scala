package com.dravivo.webui.reporting

/** How a report column shows a date: as it is, as the month's name or as the weekday's name. */
final class DateTimeFormat private (val name: String) {
  override def toString: String = name
}

object DateTimeFormat {
  val DEFAULT = new DateTimeFormat("DEFAULT")
  val MONTH_NAME = new DateTimeFormat("MONTH_NAME")
  val WEEKDAY_NAME = new DateTimeFormat("WEEKDAY_NAME")
}
