package com.dravivo.webui.reporting.generation

import com.dravivo.webui.reporting.ColumnType

/**
 * A generated report: its series (one list of values per column, the descriptive one left out), the descriptive
 * series, the indexes of the aggregate rows, the number of rows in all pages and the column types.
 */
class SeriesDataResult(seriesData: java.util.List[_]) {
  private var intervalDescriptives: java.util.List[Object] = _
  private var aggregateRows: java.util.List[Integer] = _
  private var totalResultCount: Long = 0
  private var seriesColumns: java.util.List[ColumnType] = _
  private var intervalColumn: ColumnType = _

  def getSeriesDataList: java.util.List[java.util.List[_ <: Object]] = seriesData.asInstanceOf[java.util.List[java.util.List[_ <: Object]]]

  def getIntervalDescriptives: java.util.List[Object] = intervalDescriptives
  def setIntervalDescriptives(values: java.util.List[Object]): Unit = intervalDescriptives = values
  def getAggregateRows: java.util.List[Integer] = aggregateRows
  def setAggregateRows(rows: java.util.List[Integer]): Unit = aggregateRows = rows
  def getTotalResultCount: Long = totalResultCount
  def setTotalResultCount(count: Long): Unit = totalResultCount = count
  def getSeriesColumns: java.util.List[ColumnType] = seriesColumns
  def setSeriesColumns(columns: java.util.List[ColumnType]): Unit = seriesColumns = columns
  def getIntervalColumn: ColumnType = intervalColumn
  def setIntervalColumn(column: ColumnType): Unit = intervalColumn = column
}
