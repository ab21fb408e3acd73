package com.dravivo.webui.reporting.generation

import com.dravivo.webui.reporting.register.ParameterInfo

/** The typed, checked value of one report parameter. */
class ParameterValueInstance(parameterInfo: ParameterInfo, value: Object) {
  def getParameterInfo: ParameterInfo = parameterInfo
  def getName: String = parameterInfo.getName
  def getValue: Object = value
}
