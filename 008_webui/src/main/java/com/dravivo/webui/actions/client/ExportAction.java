/*
 * Exports the rows of a page's grid to a downloadable CSV or Excel file. A client request becomes
 * an ExportCoreAction that the action manager runs under the request's async id. That action reads
 * the grid and button ids and takes one of two paths: an xpath path, which counts rows, checks the
 * button's row limit and retrieves rows in the client's sort order, or an id-list path, which
 * checks the limit against the number of ids and loads those objects. The chosen CSV or Excel
 * writer puts a header row and one formatted line or row per record, using ExportDataFormatter for
 * values, into a private file document created under the sudo context. The core action then flags
 * the document for deletion after download, commits it and queues a download feedback.
 */
package com.dravivo.webui.actions.client;

import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.dravivo.core.CoreException;
import com.dravivo.core.action.user.RetrieveXPathAggregateSchemaAction;
import com.dravivo.core.action.user.RetrieveXPathSchemaRawAction;
import com.dravivo.core.actionmanagement.ActionManager;
import com.dravivo.core.actionmanagement.CoreAction;
import com.dravivo.core.component.ICore;
import com.dravivo.core.component.LocalComponent;
import com.dravivo.core.objectmanagement.DravivoIdentifier;
import com.dravivo.core.objectmanagement.SchemeManager;
import com.dravivo.core.util.LowMemoryOutputStream;
import com.dravivo.modelstorage.ProjectModelStore;
import com.dravivo.modules.exportmanager.ExportManagerModule;
import com.dravivo.modules.exportmanager.interfaces.excel.IExcelCell;
import com.dravivo.modules.exportmanager.interfaces.excel.IExcelCellStyle;
import com.dravivo.modules.exportmanager.interfaces.excel.IExcelColumn;
import com.dravivo.modules.exportmanager.interfaces.excel.IExcelGrid;
import com.dravivo.systemwideinterfaces.connectionbus.data.IDataRow;
import com.dravivo.systemwideinterfaces.connectionbus.data.IDataTable;
import com.dravivo.systemwideinterfaces.core.IContext;
import com.dravivo.systemwideinterfaces.core.IDravivoIdentifier;
import com.dravivo.systemwideinterfaces.core.IDravivoObject;
import com.dravivo.systemwideinterfaces.core.UserException;
import com.dravivo.systemwideinterfaces.core.meta.IMetaPrimitive;
import com.dravivo.util.paths.AttributePath;
import com.dravivo.webui.actions.ActionUtil;
import com.dravivo.webui.feedback.DownloadFileFeedback;
import com.dravivo.webui.internal.WebUI;
import com.dravivo.webui.pages.grids.columngrid.ColumnGridInformation;
import com.dravivo.webui.pages.grids.columngrid.ColumnInformation;
import com.dravivo.webui.pages.grids.columngrid.ExportInformation;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * <p>
 * Exports the data of a grid to a CSV or Excel file.
 * </p>
 * <p>
 * Supported widgets: grids
 * </p>
 * <p>
 * Parameters: gridId - The id of the grid widget; <b>xpath</b> - the xpath
 * generated based on the widget's data source, or guids - the ids of the
 * objects to export; buttonId - the id of the export button; sort - the sort
 * order of current grid.
 * </p>
 */

public class ExportAction extends ClientAction
{
	/**
	 * Format chosen per export button; exportGrid sends CSV to the CSV writers and every other
	 * value to the Excel writers.
	 */
	public enum ExportFormat
	{
		EXCEL, CSV
	}

    private final ProjectModelStore modelStore;

    /**
     * Header, data and hint lines all end with a bare newline, not CRLF.
     */
    private static final String LINE_BREAK = "\n";

    /**
     * Rows fetched per retrieval in the xpath CSV path; it is both the amount requested and the
     * step the offset advances by. The Excel and id-list paths do not use it.
     */
    private final int batchSize;


    private final WebUI webUI;
    private final SchemeManager schemeManager;
    private final LocalComponent component;
    private final ICore core;
    private final ActionManager actionManager;

	public ExportAction(LocalComponent component, WebUI webUI)
	{
        this.component = component;
		this.webUI = webUI;
        this.core = this.component.core();
        this.actionManager = this.component.actionManager();
        this.schemeManager = this.component.schemeManager();
        this.modelStore = webUI.getModelStore();
        setName(ClientActionConstants.EXPORT());
        // The configured long is narrowed to int, so a value beyond int range keeps only its low
        // 32 bits.
        batchSize = Long.valueOf(component.configuration().getCSVExportBatchSize()).intValue();
    }

    /**
     * Returns an empty map at once; the export runs asynchronously under the request's async id,
     * and the file reaches the client through the download feedback that ExportCoreAction adds,
     * not through this return value. getLong throws if the async id is absent or not numeric.
     */
    @Override
    public Map<String, Object> execute(JSONObject jsonAction) throws Exception {
        ExportCoreAction exportCoreAction  = new ExportCoreAction(this.context(), jsonAction);
        Long asyncId = jsonAction.getLong(ClientActionConstants.ASYNC_ID());
        this.actionManager.executeWithAsyncId(exportCoreAction, asyncId);
        return Maps.newHashMap();
    }

    /**
     * Wraps the xpath in a COUNT aggregate over the same retrieval schema, so xpath X is counted
     * as "COUNT(X)". The count is checked against the button's row limit before any row is
     * fetched, and the CSV writer also uses it as its loop bound.
     */
    private IDravivoObject exportGrid(String xPath, UUID gridId, UUID buttonId, Map<String, String> sort) throws Exception {
        ColumnGridInformation gridInformation = (ColumnGridInformation) this.webUI.getPageInformation(gridId);
        ExportInformation exportInformation = gridInformation.getExportInformation(buttonId);

        String countXPath = "COUNT(" + xPath + ")";

        RetrieveXPathAggregateSchemaAction aggregateAction = new RetrieveXPathAggregateSchemaAction(this.context(), countXPath, gridInformation.getRetrievalSchema(), false, true);

        if (this.core.getConfiguration().getClientQueryTimeout() != null) {
            aggregateAction.setQueryExecutionTimeout(this.core.getConfiguration().getClientQueryTimeout());
        }

        // The cast assumes the aggregate yields a Long; the client query timeout is applied only
        // when one is configured.
        long totalCount = (Long) aggregateAction.execute();

        this.validateNumberOfRows(totalCount, exportInformation.maxNumberOfRows());

        if (exportInformation.exportFormat() == ExportFormat.CSV) {
            return this.exportToCSV(gridInformation, exportInformation, totalCount, xPath, sort);
        }

        return this.exportToExcel(gridInformation, exportInformation, xPath, sort);
    }

    /**
     * The row limit is checked against the number of ids before any object is retrieved, so an
     * oversized request fails without loading anything; no sort is applied here.
     */
    private IDravivoObject exportGrid(List<IDravivoIdentifier> guids, UUID gridId, UUID buttonId) throws Exception {
        ColumnGridInformation gridInformation = (ColumnGridInformation) this.webUI.getPageInformation(gridId);
        ExportInformation exportInformation = gridInformation.getExportInformation(buttonId);

        this.validateNumberOfRows(guids.size(), exportInformation.maxNumberOfRows());

        List<IDravivoObject> objects = this.core.retrieveIdList(this.context(), guids);

        if (exportInformation.exportFormat() == ExportFormat.CSV) {
            return this.exportToCSV(gridInformation, exportInformation, objects);
        }
        return this.exportToExcel(gridInformation, exportInformation, objects);
    }

	/**
	 * Make a csv file from given xpath query and column information, retrieving
	 * the rows in batches. The file is temporarily stored in the system.
	 * 
	 * @return the csv file saved in mx system.
	 * @throws Exception
	 * */
    private IDravivoObject exportToCSV(ColumnGridInformation gridInformation,
                                      ExportInformation exportInformation, long totalCount, String xPath, Map<String, String> sort) throws Exception {
        // Offset of the next batch; it is passed to the retrieval as an int.
        long j = 0;
        InputStream inputStream = null;
        IDravivoObject tempHolder = null;
        // write out data
        LowMemoryOutputStream stream = new LowMemoryOutputStream();

        try {
            // write UTF8 BOM
            stream.write(new byte[]{(byte) 0xEF, (byte) 0xBB, (byte) 0xBF});

            // The optional delimiter hint sits between the BOM and the header row.
            if (exportInformation.generateExcelHint())
                this.generateExcelHint(exportInformation.delimiter(), stream);

            // write header
            generateCSVHeaders(gridInformation, exportInformation, stream);

            // write rows
            while (j < totalCount) {
                // Each pass asks for batchSize rows from offset j in the given sort order. With
                // totalCount 2500 and batchSize 1000 the loop runs at offsets 0, 1000 and 2000 and
                // stops once j reaches 3000; the last batch returns the remaining 500 rows.
                RetrieveXPathSchemaRawAction schemaAction = new RetrieveXPathSchemaRawAction(this.context(), xPath, false, false, gridInformation.getRetrievalSchema(), Long.valueOf(j).intValue(), batchSize, sort, true);
                schemaAction.getMetaInfo().put("pageName", gridInformation.pageName());
                if (this.core.getConfiguration().getClientQueryTimeout() != null) {
                    schemaAction.setQueryExecutionTimeout(this.core.getConfiguration().getClientQueryTimeout());
                }

                final IDataTable iDataTable = (IDataTable) schemaAction.execute();
                // With a virtual attribute in the grid, raw rows are first turned into objects
                // through the scheme manager and those objects are formatted instead.
                if (!gridInformation.hasVirtualAttribute()) {
                    this.generateCSVData(iDataTable.getRows(), gridInformation, exportInformation, stream);
                } else {
                    this.generateCSVData(this.convertDataTableToMxObjects(iDataTable), gridInformation, exportInformation, stream);
                }

                j += batchSize;
            }

            // The buffered output is read back only after every row is written; the random UUID in
            // the file name keeps names of separate exports distinct.
            inputStream = stream.getInputStream();
            tempHolder = this.core.instantiate(this.context().getSudoContext(),
                    "System.PrivateFileDocument");

            this.core.storeFileDocumentContent(this.context().getSudoContext(),
                    tempHolder, "export_grid_" + UUID.randomUUID().toString() + ".csv", inputStream);
        } finally {
            // The buffer is closed on success and on failure; on failure the exception propagates
            // and no document is returned.
            stream.close();
        }

        return tempHolder;
    }

    /**
     * Same layout as the xpath variant (BOM, optional hint, header, rows), but all given objects
     * are written in one pass.
     */
    private IDravivoObject exportToCSV(ColumnGridInformation gridInformation,
                                      ExportInformation exportInformation, List<IDravivoObject> objects) throws Exception {
        InputStream inputStream = null;
        IDravivoObject tempHolder = null;
        // write out data
        LowMemoryOutputStream stream = new LowMemoryOutputStream();

        try {
            // write UTF8 BOM
            stream.write(new byte[]{(byte) 0xEF, (byte) 0xBB, (byte) 0xBF});

            if (exportInformation.generateExcelHint())
                this.generateExcelHint(exportInformation.delimiter(), stream);

            // write header
            generateCSVHeaders(gridInformation, exportInformation, stream);

            // write rows
            this.generateCSVData(objects, gridInformation, exportInformation, stream);

            inputStream = stream.getInputStream();
            tempHolder = this.core.instantiate(this.context().getSudoContext(),
                    "System.PrivateFileDocument");

            this.core.storeFileDocumentContent(this.context().getSudoContext(),
                    tempHolder, "export_grid_" + UUID.randomUUID().toString() + ".csv", inputStream);
        } finally {
            stream.close();
        }

        return tempHolder;
    }

    /**
     * Delimiter ";" produces the line "sep=;\n", which Excel reads as the field separator
     * declaration.
     */
    private void generateExcelHint(String delimiter, LowMemoryOutputStream stream) throws UnsupportedEncodingException, IOException {
        String hint = "sep=" + delimiter + LINE_BREAK;
        stream.write(hint.getBytes("UTF-8"));
    }

    /**
     * One header per column, in getColumnInformationData order, the same order the row values
     * follow. Each title is localized, embedded quotes are doubled and the whole is quoted, so the
     * title Size "L" becomes "Size ""L""".
     */
    private void generateCSVHeaders(final ColumnGridInformation gridInformation,
                                    final ExportInformation exportInformation,
                                    LowMemoryOutputStream stream) throws UnsupportedEncodingException, IOException {
        List<String> headers = Lists.newArrayList();
        for (ColumnInformation dataColumn : gridInformation.getColumnInformationData()) {
            Object[] nullArguments = new Object[]{};
            String localizedString = this.core.getInternationalizedString(this.context(),
                dataColumn.titleKey(), nullArguments);
            headers.add('"' + localizedString.replaceAll("\"", "\"\"") + '"');
        }

        stream.write((Joiner.on(exportInformation.delimiter()).join(headers) + LINE_BREAK).getBytes("UTF-8"));
    }

    /**
     * Rows are raw IDataRow entries or objects; one formatter serves all rows of the call, and the
     * Excel date type flag is always false here. A null value becomes an empty quoted field, so
     * every field is quoted; values a and b with delimiter ";" give "a";"b" followed by a newline.
     */
    private void generateCSVData(List<? extends Object> dataRows,
                                 final ColumnGridInformation gridInformation,
                                 final ExportInformation exportInformation,
                                 LowMemoryOutputStream stream) throws UnsupportedEncodingException,
            IOException {
        ExportDataFormatter dataFormatter = new ExportDataFormatter(this.context(), this.core, this.modelStore, exportInformation);

        for (Object iDataRow : dataRows) {
            List<String> rowData = Lists.newArrayList();

            for (final ExportFormattedValue formattedValue : dataFormatter.getRowValues(gridInformation, iDataRow, exportInformation.useGridDateFormat(), false)) {
                final String valueToWrite = formattedValue.getValue();
                rowData.add('"' + (valueToWrite == null ? "" : valueToWrite.replaceAll("\"", "\"\"")) + '"');
            }

            stream.write((Joiner.on(exportInformation.delimiter()).join(rowData) + LINE_BREAK).getBytes("UTF-8"));
        }
    }

    /**
     * Make an excel file from given xpath query and column information. The
     * file is temporarily stored in the system.
     * 
     * @return the excel file saved in mx system.
     * @throws Exception
     * */
    private IDravivoObject exportToExcel(ColumnGridInformation gridInformation, ExportInformation exportInformation, String xPath, Map<String, String> sort) throws Exception {
        // The grid is built in memory: row 0 holds headers and data starts at row 1. Unlike the
        // CSV writer, this variant fetches the result in a single retrieval, passing offset 0 and
        // amount 0, rather than in batches.
        IExcelGrid xlsOut = ExportManagerModule.createExcelGrid();

        // generate headers
        this.generateExcelHeaders(gridInformation, xlsOut);

        // generate data
        RetrieveXPathSchemaRawAction schemaAction = new RetrieveXPathSchemaRawAction(this.context(), xPath, false, false, gridInformation.getRetrievalSchema(), 0, 0, sort, true);
        // The page name goes into the retrieval's meta info, as in each CSV batch.
        schemaAction.getMetaInfo().put("pageName", gridInformation.pageName());
        if (this.core.getConfiguration().getClientQueryTimeout() != null) {
            schemaAction.setQueryExecutionTimeout(this.core.getConfiguration().getClientQueryTimeout());
        }

        final IDataTable iDataTable = (IDataTable) schemaAction.execute();
        if (!gridInformation.hasVirtualAttribute()) {
            this.generateExcelData(iDataTable.getRows(), gridInformation, exportInformation, xlsOut);
        } else {
            this.generateExcelData(this.convertDataTableToMxObjects(iDataTable), gridInformation, exportInformation, xlsOut);
        }

        // The document is created under the sudo context; generateXLS writes the grid into it
        // under a random .xls name and its result is returned.
        IDravivoObject tempHolder = this.core.instantiate(this.context().getSudoContext(), "System.PrivateFileDocument");

        // generate excel file
        return ExportManagerModule.generateXLS(this.context().getSudoContext(), tempHolder,
            "export_grid_" + UUID.randomUUID().toString() + ".xls", xlsOut);
    }

    /**
     * Id-list variant: the given objects are formatted directly, with no retrieval or
     * virtual-attribute conversion.
     */
    private IDravivoObject exportToExcel(ColumnGridInformation gridInformation, ExportInformation exportInformation, List<IDravivoObject> objects) throws Exception {
        IExcelGrid xlsOut = ExportManagerModule.createExcelGrid();

        // generate headers
        this.generateExcelHeaders(gridInformation, xlsOut);

        // generate data
        this.generateExcelData(objects, gridInformation, exportInformation, xlsOut);

        IDravivoObject tempHolder = this.core
                .instantiate(this.context().getSudoContext(), "System.PrivateFileDocument");

        // generate excel file
        return ExportManagerModule.generateXLS(this.context().getSudoContext(), tempHolder,
                "export_grid_" + UUID.randomUUID().toString() + ".xls", xlsOut);
    }

	/**
	 * Writes row 0. Each titled header is a localized string cell in an auto-sized column; the
	 * cell's style is read, changed and set back on the cell.
	 */
	private void generateExcelHeaders(
			final ColumnGridInformation gridInformation, IExcelGrid xlsOut)
	{
		int columnIndex = 0;
        for (ColumnInformation dataColumn : gridInformation.getColumnInformationData())
        {
        	String titleKey = dataColumn.titleKey();
        	// A column without a title key gets no header cell; its column stays empty, so every
        	// header stands above its data column.
        	if (titleKey == null)
        	{
        		columnIndex++;
        		continue;
        	}
            IExcelColumn excelColumn = xlsOut.getColumn(columnIndex);
            excelColumn.setAutoSizeColumn(true);
            IExcelCell cell = excelColumn.getCell(0);
            cell.setContent(this.core.getInternationalizedString(this.context(),
                titleKey, new Object[]{}));
            cell.setCellType(IExcelCell.CellType.STRING);

            IExcelCellStyle style = cell.getStyle();
            style.setTextDecoration(true, false, false, false);
            cell.setStyle(style);

            columnIndex++;
        }
	}

	private void generateExcelData(List<? extends Object> dataRows,
			final ColumnGridInformation gridInformation,
			final ExportInformation exportInformation, IExcelGrid xlsOut) {
        int rowIndex = 1; // keep the header in the first row
        // One formatter is reused for every row of this call.
        ExportDataFormatter dataFormatter = new ExportDataFormatter(this.context(), this.core, this.modelStore, exportInformation);
        // The same flag goes to the formatter and to buildCell, so date values and the DATE cell
        // type are chosen together.
        boolean useDateType = exportInformation.useExcelDateType();

        for (Object iDataRow : dataRows) {
            // rowValues must hold one value per column in column order; fewer values than columns
            // raise IndexOutOfBoundsException at get.
            List<ExportFormattedValue> rowValues = dataFormatter.getRowValues(gridInformation, iDataRow, exportInformation.useGridDateFormat(), useDateType);
            List<ColumnInformation> rowAttributePaths = gridInformation.getColumnInformationData();

            for (int columnIndex = 0; columnIndex < rowAttributePaths.size(); columnIndex++) {
                ColumnInformation columnInfo = rowAttributePaths.get(columnIndex);
                int precision = rowAttributePaths.get(columnIndex).precision();
                buildCell(xlsOut, rowIndex, columnIndex, columnInfo.attributePath(), precision, rowValues.get(columnIndex), useDateType);
            }

            rowIndex++;
        }
	}

    /**
     * Steps run in order: cell type from the attribute's primitive, number format on the whole
     * column for decimals, content, then date format and localization for date values.
     */
    private void buildCell(IExcelGrid xlsOut, int rowIndex, int columnIndex,
                           AttributePath attributePath, int precision, ExportFormattedValue value, boolean useDateType) {
        IExcelColumn excelColumn = xlsOut.getColumn(columnIndex);
        IExcelCell cell = excelColumn.getCell(rowIndex);

        // A null type leaves the cell's type unchanged.
        IExcelCell.CellType cellType = getCellType(attributePath.getMetaPrimitive(core), useDateType);
        if (cellType != null) {
            cell.setCellType(cellType);
        }

        // The format is set on the column, so every cell in that column shares the pattern from
        // the column's precision.
        if (attributePath.getMetaPrimitive(core).isDecimal()) {
            IExcelCellStyle style = excelColumn.getStyle();
            style.setDataFormat(getDecimalPattern(precision));
            excelColumn.setStyle(style);
        }

        cell.setContent(value.getValue());

        // Date values carry their own format and localize flag, read after casting to
        // ExportDateValue.
        if (value.isDateValue()) {
            ExportDateValue dateValue = (ExportDateValue)value;

            cell.setDateFormat(dateValue.getFormat());
            cell.setLocalize(dateValue.shouldLocalize());
        }
    }

    /**
     * Numeric and AutoNumber map to NUMERIC, DateTime to DATE only when the date type is
     * requested, Boolean to BOOLEAN; anything else, or a null primitive, yields null.
     */
    private IExcelCell.CellType getCellType(IMetaPrimitive metaPrimitive, boolean useDateType) {
        if (metaPrimitive == null) {
            return null;
        }

        IExcelCell.CellType cellType = null;
        IMetaPrimitive.PrimitiveType primitiveType = metaPrimitive.getType();

        if (metaPrimitive.isNumeric() || primitiveType == IMetaPrimitive.PrimitiveType.AutoNumber) {
            cellType = IExcelCell.CellType.NUMERIC;
        } else if (primitiveType == IMetaPrimitive.PrimitiveType.DateTime && useDateType) {
            cellType = IExcelCell.CellType.DATE;
        } else if (primitiveType == IMetaPrimitive.PrimitiveType.Boolean) {
            cellType = IExcelCell.CellType.BOOLEAN;
        }

        return cellType;
    }

	private String getDecimalPattern(int precision)
	{
		// Precision 2 gives "#,##0.00". Precision 0 or less gives "#,##0", with no decimal point.
		String decimalPattern = precision > 0 ? "#,##0." : "#,##0";
		
		// One zero per decimal place, so precision 3 yields "#,##0.000".
		for (int i = 0; i < precision; i++)
		{
			decimalPattern += "0";
		}

		return decimalPattern;
	}
	
	/**
	 * Turns each data row, in table order, into an object through the scheme manager, so the
	 * formatter receives objects rather than raw rows.
	 */
	private List<IDravivoObject> convertDataTableToMxObjects(final IDataTable iDataTable) throws CoreException {
        List<IDravivoObject> objects = Lists.newArrayList();
        for (Iterator<IDataRow> iterator = iDataTable.iterator(); iterator.hasNext();) {
            IDataRow dataRow = iterator.next();
            IDravivoObject mxObject = schemeManager.getInstance(this.getContext(), dataRow);
            objects.add(mxObject);
        }
        return objects;
    }

    /**
     * The limit is inclusive: with a maximum of 1000, a count of 1000 passes and 1001 throws.
     */
    private void validateNumberOfRows(long totalCount, long maxNumberOfRows) {
        if (totalCount <= maxNumberOfRows) {
            return;
        }

        // The system text key is looked up through the model store mapping, then localized with
        // the maximum as its second argument, and thrown as a custom UserException.
        String messageKey = (String) modelStore.getSystemTextKeyMapping().get("dravivo.platform.export_max_rows_exceeded");

        Object[] arguments = new Object[]{ null, maxNumberOfRows };

        String resolvedMessage = core.getInternationalizedString(this.context(), messageKey, arguments);

        throw new UserException(UserException.ExceptionCategory.Custom, resolvedMessage);
    }

    /**
     * Runs inside the action manager with the request's JSON; its result map holds the stored
     * document under the MXOBJECT key.
     */
    class ExportCoreAction extends CoreAction<Map<String, IDravivoObject>>
	{
		private final JSONObject params;

		public ExportCoreAction(IContext context, JSONObject params)
		{
			super(context);
			this.params = params;
		}

		@Override
        public Map<String, IDravivoObject> execute() throws Exception {
            String gridId = params.getString(ClientActionConstants.GRID_ID());
			String buttonId = params.getString(ClientActionConstants.BUTTON_ID());

            // UUID.fromString throws IllegalArgumentException for a malformed grid or button id.
            UUID gridUUID = UUID.fromString(gridId);
            UUID buttonUUID = UUID.fromString(buttonId);

            IDravivoObject tempHolder = null;

            // The presence of the xpath key picks the path: with it, the sort array is required
            // and mapped for the xpath's object type; without it, the guids array is required.
            if (params.has(ClientActionConstants.XPATH())) {
                String xPath = params.getString(ClientActionConstants.XPATH());
                Map<String, String> sort = ActionUtil.buildSortMap(ExportAction.this.core, ActionUtil.getObjectType(xPath), params.getJSONArray(ClientActionConstants.SORT()));
                tempHolder = exportGrid(xPath, gridUUID, buttonUUID, sort);
            } else {
                List<IDravivoIdentifier> guids = toDravivoIdentifier(ActionUtil.convertJSONArray(params.getJSONArray(ClientActionConstants.GUIDS())));
                tempHolder = exportGrid(guids, gridUUID, buttonUUID);
            }

            // The document is flagged for deletion after download and committed under the sudo
            // context before the download feedback is queued.
            tempHolder.setValue(getContext().getSudoContext(), "DeleteAfterDownload", true);

			ExportAction.this.core.commit(getContext().getSudoContext(), tempHolder);
			
			DownloadFileFeedback feedback = new DownloadFileFeedback(getContext(), tempHolder, false);
			getContext().addFeedback(feedback);

			return ImmutableMap.of(ClientActionConstants.MXOBJECT(), tempHolder);
		}

        /**
         * The list is cast unchecked to strings; an element that is not a String throws
         * ClassCastException while looping.
         */
        private List<IDravivoIdentifier> toDravivoIdentifier(List<? extends Object> guids) {
            List<IDravivoIdentifier> dravivoIdentifiers = Lists.newArrayList();
            for (String stringIdentifier : (List<String>) guids) {
                dravivoIdentifiers.add(new DravivoIdentifier(component, stringIdentifier));
            }
            return dravivoIdentifiers;
        }
    }
}
