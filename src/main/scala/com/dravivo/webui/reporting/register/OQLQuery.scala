package com.dravivo.webui.reporting.register

import java.util

import com.dravivo.webui.reporting.ColumnType

/**
 * A data set: its name and module, its OQL text (empty for a Java action data set, which declares its columns
 * instead) and its parameters in model order.
 */
class OQLQuery(name: String, text: String) {
  private var action = false
  private var moduleName: String = _
  private val columns = new util.LinkedHashMap[String, ColumnType]()
  private val inputParameters = new util.LinkedHashMap[String, ParameterInfo]()

  def getName: String = name
  def getText: String = text
  def isAction: Boolean = action
  def setAction(value: Boolean): Unit = action = value
  def getModuleName: String = moduleName
  def setModuleName(value: String): Unit = moduleName = value

  def addColumn(columnName: String, columnType: ColumnType): Unit = columns.put(columnName, columnType)
  def getColumnType(columnName: String): ColumnType = columns.get(columnName)

  def addInputParameter(parameter: ParameterInfo): Unit = inputParameters.put(parameter.getName, parameter)
  def getInputParameters: util.Collection[ParameterInfo] = inputParameters.values
  def getParameterInfo(parameterName: String): ParameterInfo = inputParameters.get(parameterName)
}
