// Stand-in for the host's export manager: Excel grids built by the program, written as .xls (Apache POI HSSF) into a
// file document.
package com.dravivo.modules.exportmanager

import java.io.{ByteArrayInputStream, ByteArrayOutputStream}
import java.text.{DateFormat, SimpleDateFormat}
import java.time.ZoneId

import scala.collection.mutable
import scala.util.Try

import org.apache.poi.hssf.usermodel.HSSFWorkbook

import com.dravivo.basis.action.Context
import com.dravivo.modules.exportmanager.interfaces.excel._
import com.dravivo.modules.exportmanager.interfaces.excel.IExcelCell.CellType
import com.dravivo.systemwideinterfaces.core.{IContext, IDravivoObject}

class ExcelCellStyle(var bold: Boolean = false, var italic: Boolean = false, var underline: Boolean = false,
                     var strikeThrough: Boolean = false, var dataFormat: Option[String] = None) extends IExcelCellStyle {
  def setTextDecoration(bold: Boolean, italic: Boolean, underline: Boolean, strikeThrough: Boolean): Unit = {
    this.bold = bold; this.italic = italic; this.underline = underline; this.strikeThrough = strikeThrough
  }
  def setDataFormat(format: String): Unit = dataFormat = Option(format)
  def copy(): ExcelCellStyle = new ExcelCellStyle(bold, italic, underline, strikeThrough, dataFormat)
}

class ExcelCell(columnType: => CellType) extends IExcelCell {
  var content: String = _
  private var ownType: Option[CellType] = None
  def cellType: CellType = ownType.getOrElse(columnType)
  var style: ExcelCellStyle = new ExcelCellStyle
  var dateFormat: Option[DateFormat] = None
  var localize: Boolean = false
  def setContent(content: String): Unit = this.content = content
  def setCellType(cellType: CellType): Unit = ownType = Option(cellType)
  def getStyle: IExcelCellStyle = style.copy()
  def setStyle(style: IExcelCellStyle): Unit = this.style = style.asInstanceOf[ExcelCellStyle].copy()
  def setDateFormat(format: DateFormat): Unit = dateFormat = Option(format)
  def setLocalize(localize: Boolean): Unit = this.localize = localize
}

class ExcelColumn extends IExcelColumn {
  val cells = mutable.SortedMap.empty[Int, ExcelCell]
  var autoSize = false
  var style = new ExcelCellStyle
  var cellType: CellType = CellType.STRING
  def setCellType(cellType: CellType): Unit = this.cellType = cellType
  def setAutoSizeColumn(autoSize: Boolean): Unit = this.autoSize = autoSize
  def getCell(rowIndex: Int): IExcelCell = cells.getOrElseUpdate(rowIndex, new ExcelCell(cellType))
  def getStyle: IExcelCellStyle = style.copy()
  def setStyle(style: IExcelCellStyle): Unit = this.style = style.asInstanceOf[ExcelCellStyle].copy()
}

class ExcelGrid extends IExcelGrid {
  val columns = mutable.SortedMap.empty[Int, ExcelColumn]
  def getColumn(columnIndex: Int): IExcelColumn = columns.getOrElseUpdate(columnIndex, new ExcelColumn)
}

object ExportManagerModule {
  def createExcelGrid(): IExcelGrid = new ExcelGrid

  /**
   * Writes the grid as the first sheet of an .xls workbook into the file document (named fileName), commits it and
   * gives it; what the request sets on it afterwards is committed when the request ends.
   */
  def generateXLS(context: IContext, document: IDravivoObject, fileName: String, grid: IExcelGrid): IDravivoObject = {
    val workbook = new HSSFWorkbook()
    val sheet = workbook.createSheet("Export")
    val styles = mutable.Map.empty[(Boolean, Boolean, Boolean, Boolean, Option[String]), org.apache.poi.ss.usermodel.CellStyle]
    def poiStyle(s: ExcelCellStyle) = styles.getOrElseUpdate((s.bold, s.italic, s.underline, s.strikeThrough, s.dataFormat), {
      val style = workbook.createCellStyle()
      val font = workbook.createFont()
      font.setBold(s.bold); font.setItalic(s.italic); font.setStrikeout(s.strikeThrough)
      if (s.underline) font.setUnderline(org.apache.poi.ss.usermodel.Font.U_SINGLE)
      style.setFont(font)
      s.dataFormat.foreach(f => style.setDataFormat(workbook.createDataFormat().getFormat(f)))
      style
    })
    grid.asInstanceOf[ExcelGrid].columns.foreach { case (columnIndex, column) =>
      column.cells.foreach { case (rowIndex, cell) =>
        val row = Option(sheet.getRow(rowIndex)).getOrElse(sheet.createRow(rowIndex))
        val poiCell = row.createCell(columnIndex)
        val style = cell.style.copy()
        if (style.dataFormat.isEmpty) style.dataFormat = column.style.dataFormat
        Option(cell.content).filter(_.nonEmpty).foreach { content =>
          cell.cellType match {
            case CellType.NUMERIC if Try(content.toDouble).isSuccess => poiCell.setCellValue(content.toDouble)
            case CellType.DATE if cell.dateFormat.exists(f => Try(f.parse(content)).isSuccess) =>
              val format = cell.dateFormat.get
              poiCell.setCellValue(format.parse(content).toInstant.atZone(ZoneId.of(format.getTimeZone.getID)).toLocalDateTime)
              if (style.dataFormat.isEmpty) style.dataFormat = Some(excelPattern(format))
            case CellType.BOOLEAN if content.equalsIgnoreCase("true") || content.equalsIgnoreCase("false") =>
              poiCell.setCellValue(content.toBoolean)
            case _ => poiCell.setCellValue(content)
          }
        }
        poiCell.setCellStyle(poiStyle(style))
      }
      if (column.autoSize) Try(sheet.autoSizeColumn(columnIndex))
    }
    val out = new ByteArrayOutputStream()
    workbook.write(out)
    workbook.close()
    val core = context.getSession.getComponent.core
    core.storeFileDocumentContent(context, document, fileName, new ByteArrayInputStream(out.toByteArray))
    // the program sets the document's last members (DeleteAfterDownload) after this: written again when its request ends
    context match {
      case c: Context => c.runtimeRequest.foreach(_.whenEnded(() => core.commit(context, document)))
      case _ =>
    }
    document
  }

  /** The Excel number format of a date format's pattern ("yyyy-MM-dd HH:mm" gives "yyyy-mm-dd hh:mm"). */
  private def excelPattern(format: DateFormat): String = format match {
    case s: SimpleDateFormat => s.toPattern.replace("M", "m").replace("H", "h").replace("a", "AM/PM")
    case _ => "yyyy-mm-dd hh:mm:ss"
  }
}
