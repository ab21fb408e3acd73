// Stand-in for the host's export manager interfaces: a grid of Excel columns and cells (IExcelCell.java), with styles.
package com.dravivo.modules.exportmanager.interfaces.excel

import com.dravivo.modules.exportmanager.interfaces.excel.IExcelCell.CellType

trait IExcelCellStyle {
  /** Bold, italic, underline, strike-through. */
  def setTextDecoration(bold: Boolean, italic: Boolean, underline: Boolean, strikeThrough: Boolean): Unit
  def setDataFormat(format: String): Unit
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
