package com.dravivo.webui.reporting.register

import java.util.UUID

import com.dravivo.webui.reporting.register.AggregateAction.AggregateFunctionType

/** An aggregate row of a report: its caption (text key), its function and the columns it applies to. */
class AggregateAction(captionKey: UUID, aggregateFunctionType: AggregateFunctionType) {
  private var applicablePerColumn: java.util.List[java.lang.Boolean] = _

  def getI18NCaptionKey: UUID = captionKey
  def getAggregateFunctionType: AggregateFunctionType = aggregateFunctionType
  def getApplicablePerColumn: java.util.List[java.lang.Boolean] = applicablePerColumn
  def setApplicablePerColumn(value: java.util.List[java.lang.Boolean]): Unit = applicablePerColumn = value
}

object AggregateAction {
  final class AggregateFunctionType private (val name: String) {
    override def toString: String = name
  }

  object AggregateFunctionType {
    val AVERAGE = new AggregateFunctionType("AVERAGE")
    val COUNT = new AggregateFunctionType("COUNT")
    val MAX = new AggregateFunctionType("MAX")
    val MIN = new AggregateFunctionType("MIN")
    val SUM = new AggregateFunctionType("SUM")
  }
}
