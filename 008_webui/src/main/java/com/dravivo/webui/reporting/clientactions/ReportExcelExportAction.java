/*
 * Builds a downloadable .xls document from a report's data. execute reads the report id and the
 * parameters from the client JSON and fetches at most 65535 rows through SeriesDataGenerator.
 * exportToGrid then turns each visible series into one grid column: createColumn sets the column
 * type, addHeader writes the caption into row 0, and addData writes the formatted values from row
 * 1 down. getCellType and getFormatter pick the cell type and the text conversion for each series.
 * The filled grid is written into a new System.FileDocument, which is returned under the key
 * "mxobject".
 */
package com.dravivo.webui.reporting.clientactions;

import com.dravivo.core.CoreException;
import com.dravivo.core.component.ICore;
import com.dravivo.logging.ILogManager;
import com.dravivo.modules.exportmanager.ExportManagerModule;
import com.dravivo.modules.exportmanager.interfaces.excel.IExcelCell;
import com.dravivo.modules.exportmanager.interfaces.excel.IExcelCell.CellType;
import com.dravivo.modules.exportmanager.interfaces.excel.IExcelCellStyle;
import com.dravivo.modules.exportmanager.interfaces.excel.IExcelColumn;
import com.dravivo.modules.exportmanager.interfaces.excel.IExcelGrid;
import com.dravivo.systemwideinterfaces.DravivoRuntimeException;
import com.dravivo.systemwideinterfaces.core.IContext;
import com.dravivo.systemwideinterfaces.core.IDravivoObject;
import com.dravivo.webui.actions.ActionUtil;
import com.dravivo.webui.actions.client.ClientAction;
import com.dravivo.webui.actions.client.ClientActionConstants;
import com.dravivo.webui.reporting.ColumnType;
import com.dravivo.webui.reporting.generation.SeriesDataGenerator;
import com.dravivo.webui.reporting.generation.SeriesDataResult;
import com.dravivo.webui.reporting.register.Report;
import com.dravivo.webui.reporting.register.ReportRegister;
import com.dravivo.webui.reporting.register.SeriesDefinition;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Excel Export Action. Exports the data of all visible series of a report to an Excel file.
 */
public class ReportExcelExportAction extends ClientAction {

	private final ReportRegister reportRegister;
	private final ICore core;
	private final ILogManager logManager;

	/**
	 * Initializes the action
	 */
	public ReportExcelExportAction(ReportRegister reportRegister,
			ILogManager logManager) {
		this.logManager = logManager;
		setName(ClientActionConstants.REPORT_EXPORT_EXCEL());
		this.reportRegister = reportRegister;
		// The core is taken from the register's component once and is reused for document
		// creation, caption translation and the enum and boolean formatters.
		this.core = reportRegister.getComponent().core();
	}

	@Override
	public Map<String, Object> execute(JSONObject jsonSource) throws Exception {
		String reportId = jsonSource.getString("reportid");
		// UUID.fromString throws IllegalArgumentException on a malformed id, so a bad "reportid"
		// fails before any data is fetched.
		UUID reportIdentifier = UUID.fromString(reportId);
		Report report = reportRegister.getReport(reportIdentifier);
		JSONObject jsonParams = jsonSource
				.getJSONObject("params");
		Map<String, Object> inputParameters = ActionUtil
				.convertJSONObject(jsonParams);
		// The limit of 65535 data rows plus the header in row 0 fills the 65536 rows that one .xls
		// sheet holds.
		SeriesDataResult seriesDataList = SeriesDataGenerator.getSeriesDataList(
				context(), core, report, inputParameters, 0, 65535 /* maxnr rows in excel */, logManager);
		// The total count can be larger than the rows fetched; for example, 70000 matching rows
		// fail here instead of producing a silently truncated file.
		if (seriesDataList.getTotalResultCount() > 65535) {
			throw new DravivoRuntimeException("Cannot generate Excel grid as it has " + seriesDataList.getTotalResultCount() + " rows " +
					"which is more than the allowed 65535");
		}
		IDravivoObject exportedObj = exportToGrid(context(), report, reportId,
				seriesDataList);
		try {
			// If setValue throws IllegalArgumentException, the document is returned without this
			// flag rather than failing the export.
			exportedObj.setValue(context(),
				"DeleteAfterDownload", Boolean.valueOf(true));
		} catch (IllegalArgumentException ex) {
			// ignore
		}
		Map<String, Object> retObj = new LinkedHashMap<String, Object>();
		retObj.put("mxobject", exportedObj);
		return retObj;
	}

	private IDravivoObject exportToGrid(IContext context, Report report,
			String reportId, SeriesDataResult seriesDataResult) throws CoreException {
		List<List<? extends Object>> seriesDataList = seriesDataResult
				.getSeriesDataList();
		// Create grid
		IExcelGrid grid = ExportManagerModule.createExcelGrid();
		List<SeriesDefinition> seriesDefinitions = report
				.getSeriesDefinitions();
		List<ColumnType> seriesColumns = seriesDataResult
				.getSeriesColumns();
		// idx counts only visible series, so columns stay contiguous while i still indexes the
		// data. If series 0 is hidden and series 1 is visible, column 0 receives series 1's data.
		int idx = 0;
		for (int i = 0; i < seriesDefinitions.size(); i++) {
			SeriesDefinition sd = seriesDefinitions.get(i);
			if (sd.isVisible()) {
				IExcelColumn column = createColumn(grid, idx, i,
						seriesDataList);
				addHeader(context, column, sd);
				addData(context, column, seriesDataList, seriesColumns, i);
				idx++;
			}
		}
		// The grid becomes a new file document named after the report id, for example
		// report_export_<uuid>.xls.
		return ExportManagerModule.generateXLS(context,
				core.instantiate(context(),
						"System.FileDocument"),
				"report_export_" + reportId + ".xls", grid);
	}

	private IExcelColumn createColumn(IExcelGrid grid, int position, int seriesPosition, List<List<? extends Object>> seriesDataList) {
		IExcelColumn column = grid.getColumn(position);
		// A null cell type leaves the column at the grid's default type.
		CellType cellType = getCellType(seriesPosition, seriesDataList);
		if (cellType != null) {
			column.setCellType(cellType);
		}
		column.setAutoSizeColumn(true);
		return column;
	}

	private void addHeader(IContext context, IExcelColumn column, SeriesDefinition sd) {
		// Add header
		String internationalizedCaption = core.getInternationalizedString(context,
				String.valueOf(sd.getI18NCaptionKey()));
		// Row 0 is reserved for the caption; addData therefore starts writing at row 1.
		IExcelCell cell = column.getCell(0);
		cell.setContent(internationalizedCaption);
		IExcelCellStyle style = cell.getStyle();
		style.setTextDecoration(true, false, false, false);
		cell.setStyle(style);
	}
	
	private void addData(IContext context, IExcelColumn column, List<List<? extends Object>> seriesDataList, 
			List<ColumnType> seriesColumns, int seriesRow) {
		// Without column metadata every series uses DefaultFormatter. Otherwise seriesColumns is
		// indexed by the series position and must have an entry for each visible series.
		Formatter formatter = null;
		if (seriesColumns != null) {
			formatter = getFormatter(context, seriesColumns.get(seriesRow));
		} else {
			formatter = new DefaultFormatter(context);
		}
		final List<? extends Object> list = seriesDataList.get(seriesRow);
		// Values are written in list order, one per row, below the header. A series with n values
		// fills rows 1 to n.
		int row = 1;
		for (final Object value: list) {
			String content = formatter.getFormattedContent(value);
			column.getCell(row).setContent(content);
			row++;
		}
	}

	/**
	 * Only the first non-null value decides the type. For [null, 3, "x"] the result is NUMERIC,
	 * and for ["x", 3] it is null. An all-null series, or a position beyond the data list, also
	 * yields null.
	 */
	private CellType getCellType(int position, List<List<? extends Object>> seriesDataList) {
		CellType cellType = null;
		if (seriesDataList.size() > position) {
			for (Object obj: seriesDataList.get(position)) {
				if (obj == null) {
					continue;
				}
				// We use the first non-null value to determine the cell type.
				if (obj instanceof Number) {
					cellType = CellType.NUMERIC;
				}
				break;
			}
		}
		return cellType;
	}

	private Formatter getFormatter(IContext context, ColumnType columnType) {
		Formatter formatter = null;
		// A missing column type or primitive type falls back to plain default formatting.
		if (columnType == null || columnType.getPrimitiveType() == null) {
			formatter = new DefaultFormatter(context);
		} else {
			switch (columnType.getPrimitiveType()) {
			case Enum:
				// For an enum, the enum type is tried first, then the meta primitive, and only if
				// both are null the default formatter.
				if (columnType.getEnumType() != null) {
					formatter = new EnumFormatter(core, context, columnType.getEnumType());
				} else if (columnType.getMetaPrimitive() != null) {
					formatter = new EnumFormatter(core, context, columnType.getMetaPrimitive());
				} else {
					formatter = new DefaultFormatter(context);
				}
				break;
			case Boolean:
				formatter = new BooleanFormatter(reportRegister.getComponent(), core, context);
				break;
			case DateTime:
				if (columnType.getColumnFormat() != null) {
					String dateFormat = null;
					// MONTH_NAME gives pattern "MMMM" (full month name) and WEEKDAY_NAME gives
					// "EEEE" (full weekday name). Any other column format leaves dateFormat null.
					switch (columnType.getColumnFormat()) {
					case MONTH_NAME:
						dateFormat = "MMMM";
						break;
					case WEEKDAY_NAME:
						dateFormat = "EEEE";
						break;
					default:
						break;
					}
					if (dateFormat != null) {
						formatter = new DateFormatter(context, dateFormat);
						// This break leaves the outer switch, so the default DateFormatter below
						// is used only when no named pattern matched.
						break;
					}
				}
				formatter = new DateFormatter(context);
				break;
			default:
				formatter = new DefaultFormatter(context);
			}
		}

		return formatter;
	}
	
}
