package com.dravivo.webui.reporting.register

import java.util

/**
 * A report as the register builds it from the model: title and axis labels, its data set query, its series (one per
 * column), its aggregate rows, and per object parameter the attribute its values are shown by.
 */
class Report {
  private var title: String = _
  private var xAxisLabel: String = _
  private var yAxisLabel: String = _
  private var oqlQuery: OQLQuery = _
  private val aggregateActions = new util.ArrayList[AggregateAction]()
  private val seriesDefinitions = new util.ArrayList[SeriesDefinition]()
  private val objectParameterPrimitiveNamesToShow = new util.HashMap[String, String]()

  def getTitle: String = title
  def setTitle(value: String): Unit = title = value
  def getXAxisLabel: String = xAxisLabel
  def setXAxisLabel(value: String): Unit = xAxisLabel = value
  def getYAxisLabel: String = yAxisLabel
  def setYAxisLabel(value: String): Unit = yAxisLabel = value
  def getOQLQuery: OQLQuery = oqlQuery
  def setOQLQuery(query: OQLQuery): Unit = oqlQuery = query

  def addAggregateAction(action: AggregateAction): Unit = aggregateActions.add(action)
  def getAggregateActions: util.List[AggregateAction] = aggregateActions
  def addSeriesDefinition(definition: SeriesDefinition): Unit = seriesDefinitions.add(definition)
  def getSeriesDefinitions: util.List[SeriesDefinition] = seriesDefinitions

  /** The parameters of the report's data set; null when it has no query. */
  def getInputParameters: util.Collection[ParameterInfo] = if (oqlQuery == null) null else oqlQuery.getInputParameters

  def addObjectParameterPrimitiveNamesToShow(parameterName: String, attributeName: String): Unit =
    objectParameterPrimitiveNamesToShow.put(parameterName, attributeName)
  def getObjectParameterPrimitiveNamesToShow(parameterName: String): String = objectParameterPrimitiveNamesToShow.get(parameterName)
}
