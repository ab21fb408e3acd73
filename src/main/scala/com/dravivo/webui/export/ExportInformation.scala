package com.dravivo.webui.export

import java.util.UUID

import com.dravivo.webui.actions.client.ExportAction.ExportFormat
import com.dravivo.webui.model.forms.ModelColumnGrid

/**
 * Holds the export options; every field is a val fixed at construction.
 * Separators, delimiter and the Excel hint hold values only for CSV exports.
 */
class ExportInformation(val exportFormat: ExportFormat, val maxNumberOfRows: Long, val useExcelDateType: Boolean,
                        val decimalSeparator: String, val groupSeparator: String, val delimiter: String,
                        val generateExcelHint: Boolean, val useGridDateFormat: Boolean) {}

object ExportInformation {
  /** The export options of the grid's CSV or Excel export button with this id. */
  def forButton(grid: ModelColumnGrid, buttonId: UUID): ExportInformation = grid.getExportInformation(buttonId)
}
