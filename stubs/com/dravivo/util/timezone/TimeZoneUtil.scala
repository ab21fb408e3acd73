// Stand-in for the host's time-zone utility: dates shown to a user are in the user's time zone (here the server's,
// as the sample app's users have none of their own), or in UTC.
package com.dravivo.util.timezone

import java.text.DateFormat
import java.util.TimeZone

import com.dravivo.systemwideinterfaces.core.IContext

object TimeZoneUtil {
  def getUTCTimeZone: TimeZone = TimeZone.getTimeZone("UTC")
  def getTimeZone(context: IContext): TimeZone = TimeZone.getDefault
  def setTimeZone(format: DateFormat, useUTC: Boolean, context: IContext): Unit =
    format.setTimeZone(if (useUTC) getUTCTimeZone else getTimeZone(context))
}
