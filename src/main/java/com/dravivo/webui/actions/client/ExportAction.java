/*
 * Exports the rows of a grid to a CSV or Excel file, which is stored as a private file document
 * and handed to the client through a download feedback. execute wraps the request in a core action
 * run under the client's async id. That action either counts and then queries an XPath when no
 * selection is given, or retrieves the given identifiers. It checks the row count against the
 * button's maximum and then builds the file in the format the button selects. The CSV output is
 * written into a LowMemoryOutputStream, while the Excel output fills an IExcelGrid cell by cell.
 * The resulting document gets DeleteAfterDownload set and is committed before the feedback is
 * added.
 */
package com.dravivo.webui.actions.client;

import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.dravivo.basis.action.user.RetrieveXPathAggregateSchemaAction;
import com.dravivo.basis.action.user.RetrieveXPathSchemaRawAction;
import com.dravivo.basis.actionmanagement.ActionManager;
import com.dravivo.basis.component.LocalComponent;
import com.dravivo.basis.connectionbus.data.DataRow;
import com.dravivo.basis.connectionbus.data.DataTable;
import com.dravivo.basis.objectmanagement.DravivoIdentifier;
import com.dravivo.basis.objectmanagement.SchemeManager;
import com.dravivo.basis.util.DataType;
import com.dravivo.basis.util.LowMemoryOutputStream;
import com.dravivo.core.CoreException;
import com.dravivo.core.ICore;
import com.dravivo.core.actionmanagement.CoreAction;
import com.dravivo.modelstorage.ProjectModelStore;
import com.dravivo.modules.exportmanager.ExportManagerModule;
import com.dravivo.modules.exportmanager.interfaces.excel.IExcelCell;
import com.dravivo.modules.exportmanager.interfaces.excel.IExcelCell.CellType;
import com.dravivo.modules.exportmanager.interfaces.excel.IExcelCellStyle;
import com.dravivo.modules.exportmanager.interfaces.excel.IExcelColumn;
import com.dravivo.modules.exportmanager.interfaces.excel.IExcelGrid;
import com.dravivo.systemwideinterfaces.core.IContext;
import com.dravivo.systemwideinterfaces.core.IDataType.DataTypeEnum;
import com.dravivo.systemwideinterfaces.core.IDravivoIdentifier;
import com.dravivo.systemwideinterfaces.core.IDravivoObject;
import com.dravivo.systemwideinterfaces.core.UserException;
import com.dravivo.systemwideinterfaces.core.UserException.ExceptionCategory;
import com.dravivo.thirdparty.org.json.JSONArray;
import com.dravivo.thirdparty.org.json.JSONObject;
import com.dravivo.webui.actions.ActionUtil;
import com.dravivo.webui.export.ExportDataFormatter;
import com.dravivo.webui.export.ExportDateValue;
import com.dravivo.webui.export.ExportFormattedValue;
import com.dravivo.webui.export.ExportInformation;
import com.dravivo.webui.feedback.DownloadFileFeedback;
import com.dravivo.webui.internal.WebUI;
import com.dravivo.webui.model.forms.ModelColumnGrid;
import com.dravivo.webui.model.forms.ModelGridColumn;
import com.dravivo.webui.pages.grids.columngrid.ColumnGridInformation;
import com.dravivo.webui.schemas.GridSchema;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.UUID;

import scala.collection.immutable.Map;

public class ExportAction extends ClientAction
{
	/**
	 * Does the actual export; the client JSON is kept as given and read only when execute runs.
	 */
	class ExportCoreAction extends CoreAction<java.util.Map<String, IDravivoObject>>
	{

		private final JSONObject params;

		public ExportCoreAction(IContext context, JSONObject params)
		{
			super(context);
			this.params = params;
		}

		@Override
		public java.util.Map<String, IDravivoObject> execute() throws Exception
		{
			// GRID_ID and BUTTON_ID must be present and hold valid UUID strings, since getString
			// and UUID.fromString throw otherwise and the whole export fails.
			final String gridID = params.getString(ClientActionConstants.GRID_ID());
			String buttonID = params.getString(ClientActionConstants.BUTTON_ID());

			UUID gridUUID = UUID.fromString(gridID);
			UUID buttonUUID = UUID.fromString(buttonID);
			IDravivoObject documentObject = null;

			// for all objects in the grid of which there's no selection
			if (params.has(ClientActionConstants.XPATH()))
			{
				// With XPATH present the query itself defines the rows, and SORT is then also
				// required; the sort array is turned into a map for the object type taken from the
				// XPath.
				final String xpath = params.getString(ClientActionConstants.XPATH());
				String objectType = ActionUtil.getObjectType(xpath);
				JSONArray sort = params.getJSONArray(ClientActionConstants.SORT());
				java.util.Map<String, String> sortList = ActionUtil.buildSortMap(core, objectType, sort);

				documentObject = exportGrid(xpath, gridUUID, buttonUUID, sortList);
			}
			else
			{
				// Without XPATH the GUIDS array lists the selected objects; toDravivoIdentifier
				// casts each element to String, so the array must hold strings.
				List<? extends Object> guids = ActionUtil.convertJSONArray(params.getJSONArray(ClientActionConstants.GUIDS()));
				List<IDravivoIdentifier> identifiers = toDravivoIdentifier(guids);
				documentObject = exportGrid(identifiers, gridUUID, buttonUUID);
			}
			// The flag is set and committed through sudo clones before the feedback is added, so
			// the document the client downloads is already stored with DeleteAfterDownload true.
			documentObject.setValue(getContext().createSudoClone(), "DeleteAfterDownload", true);
			core.commit(getContext().createSudoClone(), documentObject);

			DownloadFileFeedback feedback = new DownloadFileFeedback(documentObject, false);
			getContext().addFeedback(feedback);

			// The same document is also returned to the caller under the MXOBJECT key.
			return ImmutableMap.of(ClientActionConstants.MXOBJECT(), documentObject);
		}

		/**
		 * Builds one identifier per guid, in the same order, each tied to the local component.
		 */
		private List<IDravivoIdentifier> toDravivoIdentifier(List<? extends Object> guids)
		{
			List<IDravivoIdentifier> result = Lists.newArrayList();
			for (Object guid : guids)
			{
				DravivoIdentifier id = new DravivoIdentifier(component, (String) guid);
				result.add(id);
			}
			return result;
		}
	}

	/**
	 * Chosen per export button through ExportInformation; the export methods test only for CSV, so
	 * every other value takes the Excel path.
	 */
	public static enum ExportFormat
	{
		EXCEL, CSV
	}

	private final ProjectModelStore modelStore;
	/**
	 * Ends every CSV line, including the sep hint and the header line.
	 */
	private final static String LINE_BREAK = "\n";
	/**
	 * Page size used only by the paged XPath CSV export.
	 */
	private final int batchSize;
	private final WebUI webUI;
	private final ActionManager actionManager;
	private final SchemeManager schemeManager;
	private final ICore core;
	private final LocalComponent component;

	public ExportAction(LocalComponent component, WebUI webUI)
	{
		this.component = component;
		this.webUI = webUI;
		this.core = component.core();
		this.actionManager = component.actionManager();
		this.schemeManager = component.schemeManager();
		this.modelStore = webUI.getModelStore();
		this.setName(ClientActionConstants.EXPORT());
		// The configured value is a long and is narrowed to int with intValue.
		batchSize = Long.valueOf(component.configuration().getCSVExportBatchSize()).intValue();
	}

	@Override
	public Map<String, Object> execute(JSONObject params) throws Exception
	{
		// The export runs through the action manager under the client's ASYNC_ID; the map returned
		// here is always empty, so the file reaches the client only through the download feedback.
		ExportCoreAction exportAction = new ExportCoreAction(this.context(), params);

		final Long asyncId = params.getLong(ClientActionConstants.ASYNC_ID());
		actionManager.executeWithAsyncId(exportAction, asyncId);

		java.util.Map<String, Object> result = Maps.newHashMap();
		return ActionUtil.toScalaResult(result);
	}

	/**
	 * XPath path: the matching rows are counted first with the grid's retrieval schema, so an
	 * export over the limit fails before any row data is read.
	 */
	private IDravivoObject exportGrid(String xpath, UUID gridId, UUID buttonId, java.util.Map<String, String> sortList) throws Exception
	{
		ModelColumnGrid columnGrid = (ModelColumnGrid) webUI.getGrid(gridId);
		GridSchema gridSchema = webUI.getGridSchema(columnGrid.getId());

		ExportInformation exportInformation = ExportInformation.forButton(columnGrid, buttonId);

		String countXPath = "COUNT(" + xpath + ")";

		RetrieveXPathAggregateSchemaAction action = new RetrieveXPathAggregateSchemaAction(context(), countXPath,
				gridSchema.createRetrievalSchema(), false, true);
		// The client query timeout is applied only when one is configured; the data queries below
		// follow the same rule.
		if (core.getConfiguration().getClientQueryTimeout() != null)
		{
			action.setQueryExecutionTimeout(core.getConfiguration().getClientQueryTimeout());
		}
		// The aggregate result is cast to Long; besides the limit check, this count bounds the CSV
		// paging loop.
		long count = (Long) action.execute();
		validateNumberOfRows(count, exportInformation.maxNumberOfRows());

		// Only the CSV path receives the count; the Excel path reads its rows in a single query.
		if (exportInformation.exportFormat() == ExportFormat.CSV)
		{
			return exportToCSV(columnGrid, exportInformation, gridSchema, count, xpath, sortList);
		}
		else
		{
			return exportToExcel(columnGrid, exportInformation, gridSchema, xpath, sortList);
		}
	}

	/**
	 * Selection path: the limit is checked against the number of identifiers before any object is
	 * retrieved.
	 */
	private IDravivoObject exportGrid(List<IDravivoIdentifier> identifiers, UUID gridID, UUID buttonID) throws Exception
	{
		ModelColumnGrid columnGrid = (ModelColumnGrid) webUI.getGrid(gridID);
		ExportInformation exportInformation = ExportInformation.forButton(columnGrid, buttonID);
		validateNumberOfRows(identifiers.size(), exportInformation.maxNumberOfRows());

		List<IDravivoObject> objects = this.core.retrieveIdList(context(), identifiers);

		if (exportInformation.exportFormat() == ExportFormat.CSV)
		{
			return exportToCSV(columnGrid, exportInformation, objects);
		}
		else
		{
			return exportToExcel(columnGrid, exportInformation, objects);
		}
	}

	/**
	 * Pages through the XPath result and appends each page to one in-memory stream, then stores
	 * the stream as the document's content.
	 */
	private IDravivoObject exportToCSV(ModelColumnGrid columnGrid, ExportInformation exportInformation, GridSchema gridSchema, long count, String xpath,
			java.util.Map<String, String> sortList) throws Exception
	{
		/*
		 * Streaming data plan: Write the file paging through it
		 */

		long offset = 0;

		InputStream inputStream = null;
		LowMemoryOutputStream lowMemoryOutputStream = new LowMemoryOutputStream();
		IDravivoObject documentObject = null;

		try
		{
			/** This magic byte sequence is the UTF-8 byte order mark */
			lowMemoryOutputStream.write(new byte[]
			{ (byte) 0xEF, (byte) 0xBB, (byte) 0xBF });

			// Output order is byte order mark, then the optional sep hint, then the header line,
			// then data lines.
			if (exportInformation.generateExcelHint())
			{
				generateExcelHint(exportInformation.delimiter(), lowMemoryOutputStream);
			}
			generateCSVHeaders(columnGrid, exportInformation, lowMemoryOutputStream);

			// With count 250 and batchSize 100 the offsets 0, 100 and 200 are queried. With count
			// 0 the loop is skipped and the file holds only the leading lines.
			while (offset < count)
			{
				// The offset is narrowed to int for the retrieval action.
				RetrieveXPathSchemaRawAction retrieveData = new RetrieveXPathSchemaRawAction(context(), xpath, false, false,
						gridSchema.createRetrievalSchema(), Long.valueOf(offset).intValue(), batchSize, sortList, true);
				if (core.getConfiguration().getClientQueryTimeout() != null)
				{
					retrieveData.setQueryExecutionTimeout(core.getConfiguration().getClientQueryTimeout());
				}

				DataTable dataTable = retrieveData.execute();
				// Without virtual attributes the raw DataRows are formatted directly; otherwise
				// each page is first turned into objects.
				if (!gridSchema.hasVirtualAttributes())
				{
					generateCSVData(dataTable.getRows(), columnGrid, exportInformation, lowMemoryOutputStream);
				}
				else
				{
					generateCSVData(convertDataTableToMxObjects(dataTable), columnGrid, exportInformation, lowMemoryOutputStream);
				}
				// The offset advances by the page size, not by the number of rows the page
				// actually returned.
				offset += batchSize;
			}

			// store the data in a dravivo filedocument
			inputStream = lowMemoryOutputStream.getInputStream();
			// The document is instantiated and filled through sudo clones of the context; the file
			// name gets a random UUID, so every export yields a new name.
			documentObject = core.instantiate(context().createSudoClone(), "System.PrivateFileDocument");

			core.storeFileDocumentContent(context().createSudoClone(), documentObject, "export_grid_" + UUID.randomUUID() + ".csv", inputStream);
		}
		finally
		{
			// The stream is closed in finally, so it is released even when a query or the store
			// call throws.
			lowMemoryOutputStream.close();
		}

		return documentObject;
	}

	/**
	 * Same output as the paged CSV export, but for objects that are already loaded, so all data
	 * lines are written in one pass.
	 */
	private IDravivoObject exportToCSV(ModelColumnGrid columnGrid, ExportInformation exportInformation, List<IDravivoObject> objects) throws Exception
	{
		InputStream inputStream = null;
		LowMemoryOutputStream lowMemoryOutputStream = new LowMemoryOutputStream();
		IDravivoObject documentObject = null;

		try
		{
			/** This magic byte sequence is the UTF-8 byte order mark */
			lowMemoryOutputStream.write(new byte[]
			{ (byte) 0xEF, (byte) 0xBB, (byte) 0xBF });

			if (exportInformation.generateExcelHint())
			{
				generateExcelHint(exportInformation.delimiter(), lowMemoryOutputStream);
			}
			generateCSVHeaders(columnGrid, exportInformation, lowMemoryOutputStream);
			generateCSVData(objects, columnGrid, exportInformation, lowMemoryOutputStream);

			// store the data in a dravivo filedocument
			inputStream = lowMemoryOutputStream.getInputStream();
			documentObject = core.instantiate(context().createSudoClone(), "System.PrivateFileDocument");

			core.storeFileDocumentContent(context().createSudoClone(), documentObject, "export_grid_" + UUID.randomUUID() + ".csv", inputStream);
		}
		finally
		{
			lowMemoryOutputStream.close();
		}

		return documentObject;
	}

	private void generateExcelHint(String delimiter, LowMemoryOutputStream lowMemoryOutputStream) throws UnsupportedEncodingException, IOException
	{
		// A delimiter of ";" gives the line "sep=;\n".
		String excelHint = "sep=" + delimiter + LINE_BREAK;
		lowMemoryOutputStream.write(excelHint.getBytes("UTF-8"));
	}

	private void generateCSVHeaders(ModelColumnGrid columnGrid, ExportInformation exportInformation, LowMemoryOutputStream lowMemoryOutputStream)
			throws IOException
	{
		List<String> headers = Lists.newArrayList();
		for (ModelGridColumn column : columnGrid.getColumns())
		{
			// Every grid column gets a header, using the translated text for its caption id.
			String caption = core.getInternationalizedString(context(), getTitleKey(column));
			// CSV quoting doubles embedded quotes and wraps the field in quotes, so a caption Say
			// "Hi" is written as "Say ""Hi""".
			caption = caption.replaceAll("\"", "\"\"");
			headers.add("\"" + caption + "\"");
		}
		String headerLine = Joiner.on(exportInformation.delimiter()).join(headers) + LINE_BREAK;
		byte[] headerLineBytes = headerLine.getBytes("UTF-8");
		lowMemoryOutputStream.write(headerLineBytes);
	}

	private void generateCSVData(List<? extends Object> objects, ModelColumnGrid columnGrid, ExportInformation exportInformation,
			LowMemoryOutputStream lowMemoryOutputStream) throws IOException, CoreException
	{
		// The formatter and page information are built on each call, which in the paged export
		// means once per page.
		ExportDataFormatter dataFormatter = new ExportDataFormatter(context(), core, modelStore, exportInformation);
		ColumnGridInformation columnGridInformation = (ColumnGridInformation) webUI.getPageInformation(columnGrid.getId());

		for (Object object : objects)
		{
			List<String> line = Lists.newArrayList();
			// The last argument is false, so the values are requested as text without the Excel
			// date type.
			List<ExportFormattedValue> values = dataFormatter.getRowValues(columnGridInformation, object, exportInformation.useGridDateFormat(), false);
			for (ExportFormattedValue exportFormattedValue : values)
			{
				String value = exportFormattedValue.getValue();
				// A null value becomes an empty quoted field rather than the text null.
				value = value == null ? "" : value.replaceAll("\"", "\"\"");
				line.add("\"" + value + "\"");
			}
			String lineText = Joiner.on(exportInformation.delimiter()).join(line) + LINE_BREAK;
			byte[] lineBytes = lineText.getBytes("UTF-8");
			lowMemoryOutputStream.write(lineBytes);
		}
	}

	/**
	 * Loads all XPath rows with one query, passing offset 0 and amount 0 rather than paging, and
	 * writes them into an Excel grid saved as an .xls document.
	 */
	private IDravivoObject exportToExcel(ModelColumnGrid columnGrid, ExportInformation exportInformation, GridSchema gridSchema, String xpath,
			java.util.Map<String, String> sortList) throws Exception
	{
		// The grid is filled fully in memory before generateXLS writes it into the new document.
		IExcelGrid grid = ExportManagerModule.createExcelGrid();
		generateExcelHeaders(columnGrid, grid);

		RetrieveXPathSchemaRawAction retrieveData = new RetrieveXPathSchemaRawAction(context(), xpath, false, false,
				gridSchema.createRetrievalSchema(), 0, 0, sortList, true);
		if (core.getConfiguration().getClientQueryTimeout() != null)
		{
			retrieveData.setQueryExecutionTimeout(core.getConfiguration().getClientQueryTimeout());
		}
		DataTable dataTable = retrieveData.execute();
		if (!gridSchema.hasVirtualAttributes())
		{
			generateExcelData(dataTable.getRows(), columnGrid, exportInformation, grid);
		}
		else
		{
			generateExcelData(convertDataTableToMxObjects(dataTable), columnGrid, exportInformation, grid);
		}

		IDravivoObject documentObject = core.instantiate(context().createSudoClone(), "System.PrivateFileDocument");
		return ExportManagerModule.generateXLS(context().createSudoClone(), documentObject, "export_grid_" + UUID.randomUUID() + ".xls", grid);
	}

	private IDravivoObject exportToExcel(ModelColumnGrid columnGrid, ExportInformation exportInformation, List<IDravivoObject> objects) throws Exception
	{
		IExcelGrid grid = ExportManagerModule.createExcelGrid();
		generateExcelHeaders(columnGrid, grid);

		generateExcelData(objects, columnGrid, exportInformation, grid);

		IDravivoObject documentObject = core.instantiate(context().createSudoClone(), "System.PrivateFileDocument");
		return ExportManagerModule.generateXLS(context().createSudoClone(), documentObject, "export_grid_" + UUID.randomUUID() + ".xls", grid);
	}

	/**
	 * Writes header captions into row 0, which is why generateExcelData starts its rows at 1.
	 */
	private void generateExcelHeaders(ModelColumnGrid columnGrid, IExcelGrid grid)
	{
		int columnIndex = 0;
		for (ModelGridColumn column : columnGrid.getColumns())
		{
			String titleKey = getTitleKey(column);
			if (titleKey == null)
			{
				continue;
			}

			// columnIndex advances only when a header is written, so a skipped column does not
			// leave a gap.
			IExcelColumn excelColumn = grid.getColumn(columnIndex);
			excelColumn.setAutoSizeColumn(true);
			IExcelCell cell = excelColumn.getCell(0);
			cell.setContent(core.getInternationalizedString(context(), titleKey));
			cell.setCellType(CellType.STRING);

			// The style is read, changed and set back on the cell.
			IExcelCellStyle style = cell.getStyle();
			style.setTextDecoration(true, false, false, false);
			cell.setStyle(style);

			columnIndex++;
		}
	}

	private void generateExcelData(List<? extends Object> objects, ModelColumnGrid columnGrid, ExportInformation exportInformation, IExcelGrid grid)
			throws CoreException
	{
		// Row 0 holds the headers.
		int rowIndex = 1;
		ExportDataFormatter dataFormatter = new ExportDataFormatter(context(), core, modelStore, exportInformation);
		ColumnGridInformation columnGridInformation = (ColumnGridInformation) webUI.getPageInformation(columnGrid.getId());
		// This flag is used both to format the values and to pick the DATE cell type, so the two
		// stay consistent.
		final boolean useExcelDateType = exportInformation.useExcelDateType();

		for (Object object : objects)
		{
			List<ExportFormattedValue> values = dataFormatter.getRowValues(columnGridInformation, object, exportInformation.useGridDateFormat(), useExcelDateType);

			// Values are matched to the grid's columns by position, so getRowValues must return at
			// least one value per column, in column order.
			for (int valueIndex = 0; valueIndex < columnGrid.getColumns().size(); valueIndex++)
			{
				ExportFormattedValue value = values.get(valueIndex);

				ModelGridColumn column = columnGrid.getColumns().get(valueIndex);
				buildCell(grid, rowIndex, valueIndex, column, value, useExcelDateType);
			}
			rowIndex++;
		}
	}

	/**
	 * Writes one value into the cell at row and column, setting its type, its number format and
	 * any date format.
	 */
	private void buildCell(IExcelGrid grid, int rowIndex, int columnIndex, ModelGridColumn column, ExportFormattedValue value, boolean useExcelDateType)
	{
		IExcelColumn excelColumn = grid.getColumn(columnIndex);
		IExcelCell cell = excelColumn.getCell(rowIndex);

		// When getCellType returns null, no cell type is set and the cell keeps its default type.
		CellType cellType = getCellType(column, useExcelDateType);
		if (cellType != null)
		{
			cell.setCellType(cellType);
		}

		DataTypeEnum columnType = getColumnType(column);

		// The number pattern goes on the column style, not the cell style, so each row of a
		// numeric column sets the same pattern again.
		if (columnType == DataTypeEnum.Decimal || columnType == DataTypeEnum.Float || columnType == DataTypeEnum.Currency)
		{
			IExcelCellStyle style = excelColumn.getStyle();
			style.setDataFormat(getDecimalPattern(column.getFormattingInfo().getDecimalPrecision()));
			excelColumn.setStyle(style);
		}

		cell.setContent(value.getValue());
		// The cast holds only because isDateValue marks ExportDateValue instances; such values
		// carry their own format and localize flag.
		if (value.isDateValue())
		{
			ExportDateValue dateValue = (ExportDateValue) value;
			cell.setDateFormat(dateValue.getFormat());
			cell.setLocalize(dateValue.shouldLocalize());
		}
	}

	/**
	 * Integer, Long, AutoNumber and the decimal types become NUMERIC, and Boolean becomes BOOLEAN.
	 * Datetime becomes DATE only when the Excel date type is enabled, and every other type returns
	 * null.
	 */
	private CellType getCellType(ModelGridColumn column, boolean useExcelDateType)
	{
		CellType cellType = null;
		DataTypeEnum columnType = getColumnType(column);

		if (columnType == DataTypeEnum.AutoNumber || columnType == DataTypeEnum.Integer || columnType == DataTypeEnum.Long
				|| columnType == DataTypeEnum.Float || columnType == DataTypeEnum.Decimal || columnType == DataTypeEnum.Currency)
		{
			cellType = CellType.NUMERIC;
		}
		else if (columnType == DataTypeEnum.Datetime && useExcelDateType)
		{
			cellType = CellType.DATE;
		}
		else if (columnType == DataTypeEnum.Boolean)
		{
			cellType = CellType.BOOLEAN;
		}
		return cellType;
	}

	private DataTypeEnum getColumnType(ModelGridColumn column)
	{
		// Parses the column kind string against the runtime's main component on every call, so
		// buildCell parses it twice per cell.
		return new DataType(webUI.getRuntime().getMainComponent(), column.getColumnKindString()).getType();
	}

	private String getTitleKey(ModelGridColumn column)
	{
		// The title key is the caption id as text, which is then used for the translated-text
		// lookups.
		return String.valueOf(column.getCaption().getId());
	}

	/**
	 * Builds an Excel number pattern with one zero per decimal place; a precision of 2 gives
	 * "#,##0.00", and 0 gives "#,##0".
	 */
	private String getDecimalPattern(int decimalPrecision)
	{
		String pattern = decimalPrecision > 0 ? "#,##0." : "#,##0";
		for (int i = 0; i < decimalPrecision; i++)
		{
			pattern += "0";
		}
		return pattern;
	}

	/**
	 * Turns each raw row into an IDravivoObject using the current context, keeping the row order.
	 */
	private List<IDravivoObject> convertDataTableToMxObjects(DataTable dataTable) throws CoreException
	{
		// Row order is kept, so objects line up with the order the query returned.
		List<IDravivoObject> objects = Lists.newArrayList();
		for (DataRow row : dataTable.getRows())
		{
			objects.add(schemeManager.getInstance(getContext(), row));
		}
		return objects;
	}

	private void validateNumberOfRows(long numberOfRows, long maxNumberOfRows)
	{
		// A count equal to the maximum is still allowed; only a larger count throws.
		if (numberOfRows <= maxNumberOfRows)
		{
			return;
		}

		// The message comes from a system text key, with the maximum passed in as its argument,
		// and is raised as a custom UserException.
		String systemTextId = modelStore.getSystemTextKeyMapping().get("dravivo.platform.export_max_rows_exceeded");
		String errorMessage = core.getInternationalizedString(context(), systemTextId, null, maxNumberOfRows);
		throw new UserException(ExceptionCategory.Custom, errorMessage);
	}
}
