// Stand-in for the host's export manager: the Excel grid its callers fill, column by column and cell by cell.
package com.dravivo.modules.exportmanager.interfaces.excel

trait IExcelGrid {
  /** The column at this index (from 0), made when first asked for. */
  def getColumn(index: Int): IExcelColumn
}

trait IExcelColumn {
  def setCellType(cellType: IExcelCell.CellType): Unit
  def setAutoSizeColumn(autoSize: Boolean): Unit
  /** The cell at this row (from 0), made when first asked for. */
  def getCell(row: Int): IExcelCell
}

trait IExcelCell {
  def setContent(content: String): Unit
  def getStyle: IExcelCellStyle
  def setStyle(style: IExcelCellStyle): Unit
}

object IExcelCell {
  /** How the cells of a column are written: as text, or as numbers where their content is one. */
  final class CellType private (val name: String) { override def toString: String = name }
  object CellType {
    val STRING = new CellType("STRING")
    val NUMERIC = new CellType("NUMERIC")
  }
}

trait IExcelCellStyle {
  def setTextDecoration(bold: Boolean, italic: Boolean, underline: Boolean, strikeout: Boolean): Unit
}
