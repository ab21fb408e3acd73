/*
 * Describes a report chart widget as named model properties: axis captions and X-axis format, a
 * list of series, the data set and X-axis column it reads, a chart type plus a separate
 * FusionChartType string, Y-axis precision with optional minimum and maximum bounds, and an aspect
 * ratio. Each property has a plain getter, and the series list is only handed out read-only.
 */
package com.dravivo.webui.model.reports

import java.{util => ju}
import com.dravivo.model.texts.ModelText
import com.dravivo.modelstorage.{ModelElement, ModelProperty}
import com.dravivo.webui.model.forms.{ModelAspectRatio, ModelChartType, ModelWidget}

class ModelReportChart(id: ju.UUID, container: ModelElement) extends ModelWidget(id, container) {
  @ModelProperty(name = "XAxisCaption")
  protected var xAxisCaption: ModelText = _
  @ModelProperty(name = "YAxisCaption")
  protected var yAxisCaption: ModelText = _
  /**
   * Starts as an empty list rather than null, unlike the other reference fields, which stay null
   * until set.
   */
  @ModelProperty(name = "Seriess", elementType = classOf[ModelReportChartSeries])
  protected var seriess: ju.List[ModelReportChartSeries] = new ju.ArrayList()
  @ModelProperty(name = "DataSet")
  protected var dataSet: String = _
  @ModelProperty(name = "Type")
  protected var _type: ModelChartType = _
  @ModelProperty(name = "FusionChartType")
  protected var fusionChartType: String = _
  @ModelProperty(name = "XAxisColumn")
  protected var xAxisColumn: String = _
  @ModelProperty(name = "XAxisFormat")
  protected var xAxisFormat: ModelColumnFormat = _
  /**
   * When unset, these numeric and boolean fields hold their defaults of 0, false, 0.0 and 0.0.
   */
  @ModelProperty(name = "YAxisPrecision")
  protected var yAxisPrecision: Int = _
  @ModelProperty(name = "YAxisUseMinMax")
  protected var yAxisUseMinMax: Boolean = _
  @ModelProperty(name = "YAxisMinimum")
  protected var yAxisMinimum: Double = _
  @ModelProperty(name = "YAxisMaximum")
  protected var yAxisMaximum: Double = _
  @ModelProperty(name = "AspectRatio")
  protected var aspectRatio: ModelAspectRatio = _

  def this(container: ModelElement) = {
    this(null, container)
  }

  def getXAxisCaption: ModelText =
    xAxisCaption

  def getYAxisCaption: ModelText =
    yAxisCaption

  /**
   * Returns a read-only view, so changes made to the underlying list still show through it.
   */
  def getSeriess: ju.List[ModelReportChartSeries] =
    ju.Collections.unmodifiableList(seriess)

  def getDataSet: String =
    dataSet

  def getType: ModelChartType =
    _type

  def getFusionChartType: String =
    fusionChartType

  def getXAxisColumn: String =
    xAxisColumn

  def getXAxisFormat: ModelColumnFormat =
    xAxisFormat

  def getYAxisPrecision: Int =
    yAxisPrecision

  def getYAxisUseMinMax: Boolean =
    yAxisUseMinMax

  def getYAxisMinimum: Double =
    yAxisMinimum

  def getYAxisMaximum: Double =
    yAxisMaximum

  def getAspectRatio: ModelAspectRatio =
    aspectRatio
}
