package com.dravivo.webui.pages

import com.dravivo.webui.actions.client.ExportAction.ExportFormat

/**
 * Holds the export options; every field is a val fixed at construction.
 */
class ExportInformation(val exportFormat: ExportFormat, val maxNumberOfRows: Long, val useExcelDateType: Boolean,
                        val decimalSeparator: String, val groupSeparator: String, val delimiter: String,
                        val generateExcelHint: Boolean, val useGridDateFormat: Boolean) {}
