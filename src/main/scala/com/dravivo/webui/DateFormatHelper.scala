package com.dravivo.webui

import com.dravivo.modelstorage.MxDateFormat
import com.dravivo.systemwideinterfaces.DravivoRuntimeException
import com.dravivo.webui.model.forms.ModelDateFormat

object DateFormatHelper {
  def toMxDateFormat(dateFormat: ModelDateFormat): MxDateFormat = dateFormat match {
    case ModelDateFormat.DATE => MxDateFormat.DATE;
    case ModelDateFormat.DATETIME	=> MxDateFormat.DATETIME
    case ModelDateFormat.TIME => MxDateFormat.TIME
    case ModelDateFormat.CUSTOM => MxDateFormat.CUSTOM
    // Any value other than the four listed, including null, throws a DravivoRuntimeException that
    // names it.
    case _ => throw new DravivoRuntimeException("Unknown date format '%s'".format(dateFormat))
  }
}
