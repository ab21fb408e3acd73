package com.dravivo.webui.pages.grids.columngrid

import com.dravivo.webui.actions.client.ExportAction

/**
 * Separators, delimiter and the Excel hint hold values only for CSV exports.
 */
class ExportInformation(val exportFormat: ExportAction.ExportFormat, val maxNumberOfRows: Long,
                        val useExcelDateType: Boolean, val decimalSeparator: String,
                        val groupSeparator: String, val delimiter: String,
                        val generateExcelHint: Boolean, val useGridDateFormat: Boolean) {
}
