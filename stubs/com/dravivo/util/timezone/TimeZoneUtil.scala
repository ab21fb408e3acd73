// Stand-in for the host's time zone helper: dates shown to a user are in the time zone of the app (the setting
// "timeZone"; the server's zone when it is not set), or in UTC.
package com.dravivo.util.timezone

import java.text.DateFormat
import java.util.{Calendar, TimeZone}

import com.dravivo.systemwideinterfaces.core.IContext

object TimeZoneUtil {
  def getUTCTimeZone: TimeZone = TimeZone.getTimeZone("UTC")
  def getTimeZone(context: IContext): TimeZone =
    Option(context.getSession.getComponent.configuration.getSetting("timeZone", null)).map(TimeZone.getTimeZone).getOrElse(TimeZone.getDefault)
  def setLocalizedTimeZone(calendar: Calendar, context: IContext): Unit = calendar.setTimeZone(getTimeZone(context))
  def setTimeZone(format: DateFormat, useUTC: Boolean, context: IContext): Unit =
    format.setTimeZone(if (useUTC) getUTCTimeZone else getTimeZone(context))
}
