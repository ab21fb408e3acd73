package com.dravivo.webui.reporting.register

import java.util.UUID

import com.dravivo.webui.reporting.DateTimeFormat

/** One series (column) of a report: the data set column it shows, its caption (text key), format and visibility. */
class SeriesDefinition(captionKey: UUID, columnName: String, descriptive: Boolean) {
  def this(captionKey: UUID, columnName: String) = this(captionKey, columnName, false)

  private var format: DateTimeFormat = _
  private var visible = true

  def getI18NCaptionKey: UUID = captionKey
  def getColumnName: String = columnName
  def isDescriptive: Boolean = descriptive
  def getFormat: DateTimeFormat = format
  def setFormat(value: DateTimeFormat): Unit = format = value
  def isVisible: Boolean = visible
  def setVisible(value: Boolean): Unit = visible = value
}
