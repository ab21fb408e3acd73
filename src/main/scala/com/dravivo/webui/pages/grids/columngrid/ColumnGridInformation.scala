/*
 * Builds, once at construction, the column and export metadata that a column grid adds to the
 * page-level information. Each grid column is paired by index with the attribute path at the same
 * position, and that path's meta primitive decides whether decimal precision or a date format is
 * kept. CSV and Excel export buttons on the control bar become export settings keyed by button id.
 * Callers read the results through getters, and nothing is recomputed later.
 */
package com.dravivo.webui.pages.grids.columngrid

import java.util

import com.dravivo.core.component.ICore
import com.dravivo.model.forms.ModelDateFormat
import com.dravivo.systemwideinterfaces.connectionbus.requests.IRetrievalSchema
import com.dravivo.systemwideinterfaces.core.meta.IMetaPrimitive
import com.dravivo.util.paths.AttributePath
import com.dravivo.webui.actions.client.ExportAction
import com.dravivo.webui.export.ExportInformation
import com.dravivo.webui.model.forms._
import com.dravivo.webui.pages.PageInformation
import com.dravivo.webui.pages.grids.GridInformation

import scala.collection.JavaConverters._
import scala.collection.mutable

/**
  * Collects information from the control bar and the grid columns.
  */
class ColumnGridInformation(core: ICore, schema: IRetrievalSchema, attributePaths: util.List[AttributePath],
                            pageName: String, hasVirtualAttribute: Boolean, protected val grid: ModelColumnGrid)
  extends PageInformation(core, schema, pageName, hasVirtualAttribute) with GridInformation {

  private val columns = grid.getColumns.asScala
  /**
   * The counter i pairs each column with attributePaths.get(i), so the paths must be in column
   * order and at least as many as the columns, or get(i) throws.
   */
  private val columnInformationData: mutable.Buffer[ColumnInformation] = {
    var i = 0
    columns.map(column => {
      val attributePath = attributePaths.get(i)
      val titleKey = String.valueOf(column.getCaption.getId)
      val primitive = attributePath.getMetaPrimitive(core)
      val formattingInfo = column.getFormattingInfo

      // A non-decimal column gets precision 0 even if its formatting sets one; for example, an
      // integer column formatted with precision 2 still yields 0.
      val precision = if (primitive.isDecimal) {
        formattingInfo.getDecimalPrecision
      } else 0
      // dateFormat is null unless the primitive is DateTime, while the custom date format is
      // passed through for every column.
      val dateFormat = if (primitive.getType == IMetaPrimitive.PrimitiveType.DateTime) {
        formattingInfo.getDateFormat
      } else null

      i += 1
      new ColumnInformation(attributePath, titleKey, precision, dateFormat, formattingInfo.getCustomDateFormat)
    })
  }

  /**
   * Other button kinds are filtered out first, so the two cases below cover every remaining item;
   * if two buttons share an id, toMap keeps the later one.
   */
  private val exportInformationById: Map[util.UUID, ExportInformation] = grid.getControlBar.getNewButtons.asScala
    .filter(item => item.isInstanceOf[ModelDataGridExportToCSVButton] ||
      item.isInstanceOf[ModelDataGridExportToExcelButton])
    .map {
      case button: ModelDataGridExportToCSVButton => button.getId -> new ExportInformation(
        ExportAction.ExportFormat.CSV,
        button.getMaxNumberOfRows, useExcelDateType = false,
        button.getDecimalSeparator, button.getGroupSeparator,
        button.getDelimiter, button.getGenerateExcelHint, button.getUseGridDateFormat
      )
      // Excel exports get empty separators and delimiter, no Excel hint, and always use the grid
      // date format.
      case button: ModelDataGridExportToExcelButton => button.getId -> new ExportInformation(
        ExportAction.ExportFormat.EXCEL,
        button.getMaxNumberOfRows, button.getUseExcelDateType,
        decimalSeparator = "", groupSeparator = "", delimiter = "", generateExcelHint = false, useGridDateFormat = true
      )
    }.toMap

  val isEditable: Boolean = columns.exists(column => column.getEditable)

  /**
   * Throws NoSuchElementException for an id that is not one of the export buttons collected above.
   */
  def getExportInformation(id: util.UUID): ExportInformation = exportInformationById(id)

  def getColumnInformationData: util.List[ColumnInformation] = columnInformationData.asJava

  override def getNumberOfRows: Long = grid.getNumberOfRows
}

class ColumnInformation(val attributePath: AttributePath, val titleKey: String, val precision: Int,
                        val dateFormat: ModelDateFormat, val customDateFormat: String) {}
