/*
 * Converts each model date format constant to the storage MxDateFormat of the same name; any value
 * that matches none of the four cases raises DravivoRuntimeException.
 */
package com.dravivo.webui.export

import com.dravivo.systemwideinterfaces.DravivoRuntimeException
import com.dravivo.modelstorage.MxDateFormat
import com.dravivo.model.forms.ModelDateFormat

object DateFormatHelper {

  def toMxDateFormat(dateFormat: ModelDateFormat): MxDateFormat = {
    dateFormat match {
      case ModelDateFormat.DATE => MxDateFormat.DATE
      case ModelDateFormat.DATETIME => MxDateFormat.DATETIME
      case ModelDateFormat.TIME => MxDateFormat.TIME
      case ModelDateFormat.CUSTOM => MxDateFormat.CUSTOM
      // The message embeds the unmatched value's string form.
      case _ => throw new DravivoRuntimeException("Unknown date format '%s'".format(dateFormat))
    }
  }
}
