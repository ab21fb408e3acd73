// Stand-in for the host's export manager: an Excel grid (columns of cells with contents, types and text styles)
// written as an .xls file (Apache POI HSSF) into a file document.
package com.dravivo.modules.exportmanager

import java.io.ByteArrayOutputStream

import scala.collection.mutable

import org.apache.poi.hssf.usermodel.HSSFWorkbook

import com.dravivo.modules.exportmanager.interfaces.excel.{IExcelCell, IExcelCellStyle, IExcelColumn, IExcelGrid}
import com.dravivo.systemwideinterfaces.core.{IContext, IDravivoObject}

class ExcelCellStyle(var bold: Boolean = false, var italic: Boolean = false, var underline: Boolean = false,
                     var strikeout: Boolean = false) extends IExcelCellStyle {
  def setTextDecoration(bold: Boolean, italic: Boolean, underline: Boolean, strikeout: Boolean): Unit = {
    this.bold = bold; this.italic = italic; this.underline = underline; this.strikeout = strikeout
  }
}

class ExcelCell extends IExcelCell {
  var content: String = _
  var style = new ExcelCellStyle
  def setContent(value: String): Unit = content = value
  def getStyle: IExcelCellStyle = new ExcelCellStyle(style.bold, style.italic, style.underline, style.strikeout)
  def setStyle(value: IExcelCellStyle): Unit = style = value.asInstanceOf[ExcelCellStyle]
}

class ExcelColumn extends IExcelColumn {
  var cellType: IExcelCell.CellType = IExcelCell.CellType.STRING
  var autoSize = false
  val cells = mutable.TreeMap.empty[Int, ExcelCell]
  def setCellType(value: IExcelCell.CellType): Unit = cellType = value
  def setAutoSizeColumn(value: Boolean): Unit = autoSize = value
  def getCell(row: Int): IExcelCell = cells.getOrElseUpdate(row, new ExcelCell)
}

class ExcelGrid extends IExcelGrid {
  val columns = mutable.TreeMap.empty[Int, ExcelColumn]
  def getColumn(index: Int): IExcelColumn = columns.getOrElseUpdate(index, new ExcelColumn)

  /** The grid as an .xls workbook of one sheet; numeric columns hold numbers where a cell's content is one. */
  def toXLS: Array[Byte] = {
    val workbook = new HSSFWorkbook()
    val sheet = workbook.createSheet()
    val styles = mutable.HashMap.empty[(Boolean, Boolean, Boolean, Boolean), org.apache.poi.ss.usermodel.CellStyle]
    columns.foreach { case (c, column) =>
      column.cells.foreach { case (r, cell) =>
        val row = Option(sheet.getRow(r)).getOrElse(sheet.createRow(r))
        val xlsCell = row.createCell(c)
        val number = if (column.cellType == IExcelCell.CellType.NUMERIC) Option(cell.content).flatMap(_.toDoubleOption) else None
        number match {
          case Some(n) => xlsCell.setCellValue(n)
          case None => if (cell.content != null) xlsCell.setCellValue(cell.content)
        }
        val s = cell.style
        if (s.bold || s.italic || s.underline || s.strikeout)
          xlsCell.setCellStyle(styles.getOrElseUpdate((s.bold, s.italic, s.underline, s.strikeout), {
            val font = workbook.createFont()
            font.setBold(s.bold); font.setItalic(s.italic); font.setStrikeout(s.strikeout)
            if (s.underline) font.setUnderline(org.apache.poi.ss.usermodel.Font.U_SINGLE)
            val style = workbook.createCellStyle()
            style.setFont(font)
            style
          }))
      }
      if (column.autoSize) sheet.autoSizeColumn(c)
    }
    val out = new ByteArrayOutputStream()
    workbook.write(out)
    workbook.close()
    out.toByteArray
  }
}

object ExportManagerModule {
  def createExcelGrid(): IExcelGrid = new ExcelGrid

  /** Writes the grid as an .xls file into the file document (name, size, contents) and commits it. */
  def generateXLS(context: IContext, fileDocument: IDravivoObject, fileName: String, grid: IExcelGrid): IDravivoObject = {
    val bytes = grid.asInstanceOf[ExcelGrid].toXLS
    val core = context.getSession.getComponent.core
    fileDocument.setValue(context, "Name", fileName)
    fileDocument.setValue(context, "Size", java.lang.Long.valueOf(bytes.length.toLong))
    fileDocument.setValue(context, "HasContents", java.lang.Boolean.TRUE)
    core.commit(context, fileDocument)
    core.fileStorage.write(fileDocument.getId().toLong, false, bytes)
    fileDocument
  }
}
