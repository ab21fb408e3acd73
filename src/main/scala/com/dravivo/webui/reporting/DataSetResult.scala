package com.dravivo.webui.reporting

/**
 * The rows of a data set by column: the values of each column (by name), the column types and the number of rows in
 * all pages. A Java data set action returns one.
 */
class DataSetResult(data: java.util.LinkedHashMap[String, java.util.List[Object]]) {
  private var columnTypes: java.util.List[ColumnType] = _
  private var totalResultCount: Long = 0

  def getData(columnName: String): java.util.List[Object] = data.get(columnName)
  def setColumnValues(columnName: String, values: java.util.List[Object]): Unit = data.put(columnName, values)

  /** Null until the first column type is added. */
  def getColumnTypes: java.util.List[ColumnType] = columnTypes
  def addColumnType(columnType: ColumnType): Unit = {
    if (columnTypes == null) columnTypes = new java.util.ArrayList[ColumnType]()
    columnTypes.add(columnType)
  }

  def getTotalResultCount: Long = totalResultCount
  def setTotalResultCount(count: Long): Unit = totalResultCount = count
}
