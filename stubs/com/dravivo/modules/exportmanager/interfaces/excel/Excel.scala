// Stand-in for the host's export manager interfaces: a grid of Excel columns and cells, with styles. CellType is
// top-level (IExcelCell.CellType in the host) so that Java reaches its constants as CellType.X().
package com.dravivo.modules.exportmanager.interfaces.excel

import java.text.DateFormat

final class CellType private (val name: String) {
  override def toString: String = name
}

object CellType {
  val STRING = new CellType("STRING")
  val NUMERIC = new CellType("NUMERIC")
  val DATE = new CellType("DATE")
  val BOOLEAN = new CellType("BOOLEAN")
}

trait IExcelCellStyle {
  /** Bold, italic, underline, strike-through. */
  def setTextDecoration(bold: Boolean, italic: Boolean, underline: Boolean, strikeThrough: Boolean): Unit
  def setDataFormat(format: String): Unit
}

trait IExcelCell {
  def setContent(content: String): Unit
  def setCellType(cellType: CellType): Unit
  def getStyle: IExcelCellStyle
  def setStyle(style: IExcelCellStyle): Unit
  def setDateFormat(format: DateFormat): Unit
  def setLocalize(localize: Boolean): Unit
}

trait IExcelColumn {
  /** How the cells of the column are written, unless a cell says otherwise. */
  def setCellType(cellType: CellType): Unit
  def setAutoSizeColumn(autoSize: Boolean): Unit
  def getCell(rowIndex: Int): IExcelCell
  def getStyle: IExcelCellStyle
  def setStyle(style: IExcelCellStyle): Unit
}

trait IExcelGrid {
  def getColumn(columnIndex: Int): IExcelColumn
}
