// Stand-in for the host's time zone helper: calendars in the time zone of the user of a context (the setting
// "timeZone" of the app; the server's zone when it is not set).
package com.dravivo.util.timezone

import java.util.{Calendar, TimeZone}

import com.dravivo.systemwideinterfaces.core.IContext

object TimeZoneUtil {
  def setLocalizedTimeZone(calendar: Calendar, context: IContext): Unit =
    calendar.setTimeZone(Option(context.getSession.getComponent.configuration.getSetting("timeZone", null))
      .map(TimeZone.getTimeZone).getOrElse(TimeZone.getDefault))
}
