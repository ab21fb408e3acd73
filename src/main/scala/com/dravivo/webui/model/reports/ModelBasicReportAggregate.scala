/*
 * Describes one aggregate row of a basic report: a caption, the function to apply, and a list of
 * Boolean flags. The companion apply fills these three fields from model data by their property
 * names, and the accessors expose them read-only.
 */
package com.dravivo.webui.model.reports

import java.util
import java.util.UUID

import com.dravivo.model.texts.ModelText
import com.dravivo.modelstorage._

object ModelBasicReportAggregate {
  def apply(id: UUID, container: LazyContainer, data: ModelData): ModelBasicReportAggregate = {

    val modelBasicReportAggregate = new ModelBasicReportAggregate(id, container)
    modelBasicReportAggregate._caption = data("Caption")
    modelBasicReportAggregate._aggregateFunction = data("AggregateFunction")
    modelBasicReportAggregate._applicablePerColumn = data("ApplicablePerColumn")
    modelBasicReportAggregate

  }

}

class ModelBasicReportAggregate(val id: UUID,
                                val container: LazyContainer) extends ModelElement with ModelBasicReportAggregateExtension {

  @ModelProperty(name = "Caption")
  protected var _caption: ModelText = _
  @ModelProperty(name = "AggregateFunction")
  protected var _aggregateFunction: ModelAggregateFunctionEnum = _
  /**
   * elementType names Boolean as the element class, which the list's generic type does not carry
   * at runtime because of erasure.
   */
  @ModelProperty(name = "ApplicablePerColumn", elementType = classOf[Boolean])
  protected var _applicablePerColumn: util.List[Boolean] = new util.ArrayList[Boolean]()

  def caption: ModelText = _caption

  def aggregateFunction: ModelAggregateFunctionEnum = _aggregateFunction

  /**
   * Callers get a read-only view, so the flags cannot be edited through this accessor.
   */
  def applicablePerColumn: util.List[Boolean] = util.Collections.unmodifiableList(_applicablePerColumn)

  def getCaption: ModelText = caption

  def getAggregateFunction: ModelAggregateFunctionEnum = aggregateFunction

  def getApplicablePerColumn: util.List[Boolean] = applicablePerColumn

}
