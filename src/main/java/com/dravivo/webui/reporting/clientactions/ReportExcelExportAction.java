/*
 * Exports a report to an .xls file document. execute fetches series data from offset 0 capped at
 * EXCEL_MAX_ROWS and rejects results whose total row count is larger. It then builds an Excel grid
 * in which each visible series definition becomes one column, with a translated header in row 0
 * and formatted values from row 1. ExportManagerModule.generateXLS writes the grid into a new
 * System.PrivateFileDocument. The file object is then flagged DeleteAfterDownload and returned
 * serialized under "mxobject".
 */
package com.dravivo.webui.reporting.clientactions;

import com.dravivo.basis.action.Context;
import com.dravivo.basis.component.InternalCore;
import com.dravivo.core.CoreException;
import com.dravivo.logging.ILogManager;
import com.dravivo.modules.exportmanager.ExportManagerModule;
import com.dravivo.modules.exportmanager.interfaces.excel.IExcelCell;
import com.dravivo.modules.exportmanager.interfaces.excel.IExcelCellStyle;
import com.dravivo.modules.exportmanager.interfaces.excel.IExcelColumn;
import com.dravivo.modules.exportmanager.interfaces.excel.IExcelGrid;
import com.dravivo.systemwideinterfaces.DravivoRuntimeException;
import com.dravivo.systemwideinterfaces.core.IDravivoObject;
import com.dravivo.thirdparty.org.json.JSONObject;
import com.dravivo.webui.actions.ActionUtil;
import com.dravivo.webui.actions.client.ClientAction;
import com.dravivo.webui.actions.client.ClientActionConstants;
import com.dravivo.webui.jsonserialization.DravivoObjectConverter;
import com.dravivo.webui.reporting.ColumnType;
import com.dravivo.webui.reporting.generation.SeriesDataGenerator;
import com.dravivo.webui.reporting.generation.SeriesDataResult;
import com.dravivo.webui.reporting.register.Report;
import com.dravivo.webui.reporting.register.ReportRegister;
import com.dravivo.webui.reporting.register.SeriesDefinition;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.UUID;

import scala.collection.immutable.Map;

public class ReportExcelExportAction extends ClientAction {

    private final ReportRegister reportRegister;
    private final InternalCore core;
    private final ILogManager logManager;
    /**
     * The same value serves both as the fetch limit and as the highest total row count allowed.
     */
    private static final int EXCEL_MAX_ROWS = 65535;


    public ReportExcelExportAction(ReportRegister register, ILogManager logManager) {
        this.logManager = logManager;
        setName(ClientActionConstants.REPORT_EXPORT_EXCEL());
        reportRegister = register;
        core = register.getComponent().core();
    }
		
    @Override
    public Map<String, Object> execute(JSONObject args) throws Exception
    {
        String reportIdString = args.getString("reportid");
        UUID reportId = UUID.fromString(reportIdString);
        Report report = reportRegister.getReport(reportId);
        JSONObject paramsJSON = args.getJSONObject("params");
        java.util.Map<String, Object> params = ActionUtil.convertJSONObject(paramsJSON);

		//get the series data and other static information
		SeriesDataResult seriesDataResult = SeriesDataGenerator.getSeriesDataList(context(), core, report, params, 0, EXCEL_MAX_ROWS, logManager);

		// A total of 70000 throws before any grid is built, while exactly 65535 passes.
		if (seriesDataResult.getTotalResultCount() > EXCEL_MAX_ROWS)
			throw new DravivoRuntimeException("Cannot generate Excel grid as it has " + seriesDataResult.getTotalResultCount() + " rows which is more than the allowed " + EXCEL_MAX_ROWS);

        IDravivoObject result = exportToGrid(context(),report,reportIdString,seriesDataResult);

        try{
            // This value is written through a sudo clone of the context, not the caller's context.
            result.setValue(context().createSudoClone(),"DeleteAfterDownload",true);
        }catch(IllegalArgumentException ignore){
            // the file document may not have this attribute
        }

        java.util.Map<String, Object> JSONData = new LinkedHashMap<String, Object>();
        // The generated file object is serialized with DravivoObjectConverter for the client.
        JSONData.put("mxobject", DravivoObjectConverter.convert(context(), result));
        return ActionUtil.toScalaResult(JSONData);
    }

    /**
     * Builds an Excel grid from the series data of the report and generates the file from it.
     * Any configurations to the grid can be made here to get the resulting Excel file to look as
     * desired.
     * 
     * @param context - Dravivo API context of this execution
     * @param report - The report definition
     * @param reportId - Report id used in the file name
     * @param seriesDataResult - The actual data of the report as series, with the column types
     * @return IDravivoObject representing a System.PrivateFileDocument file
     * @throws CoreException
     */
    private IDravivoObject exportToGrid(Context context,Report report,String reportId,SeriesDataResult seriesDataResult) throws CoreException
	{
        List<List<? extends Object>> result = seriesDataResult.getSeriesDataList();
		IExcelGrid grid = ExportManagerModule.createExcelGrid();
        
		List<SeriesDefinition> seriesDefinitions = report.getSeriesDefinitions();
		List<ColumnType> seriesColums = seriesDataResult.getSeriesColumns();

		// i counts Excel columns, and j indexes series definitions, data series and column types
		// together. The two differ once a hidden series is skipped. For example, with definitions
		// A visible, B hidden and C visible, C's data at index 2 goes to Excel column 1.
		int i=0; 
		for(int j=0;j<seriesDefinitions.size();j++)
		{
			SeriesDefinition sc = seriesDefinitions.get(j);
		    if(sc.isVisible())
		    {
				IExcelColumn eCol = createColumn(grid, i, j, result);
				addHeader(context, eCol, sc);
				addData(context, eCol, result, seriesColums, j);
		       i++;
		    }
		}


        // The file name uses the report id string exactly as the client sent it.
        String fileName = "report_export_"+reportId+".xls";
        IDravivoObject blankFile = core.instantiate(context().createSudoClone(),"System.PrivateFileDocument");
        return ExportManagerModule.generateXLS(context.createSudoClone(), blankFile, fileName, grid);
	}
	
	private IExcelColumn createColumn(IExcelGrid grid,int i,int j,List<List<? extends Object>> result)
	{
		// The grid column is addressed by visible position i, while the cell type is worked out
		// from data index j.
		IExcelColumn eCol = grid.getColumn(i); 
		
		IExcelCell.CellType type = getCellType(j,result);
		
		if (type != null)
		{
			eCol.setCellType(type);
		}
		
		eCol.setAutoSizeColumn(true);
		return eCol;
	}
	
	private void addHeader(Context context, IExcelColumn eCol,SeriesDefinition sc)
	{
		// String.valueOf turns a null caption key into "null" before translation.
		String caption = String.valueOf(sc.getI18NCaptionKey());
		
		caption = core.getInternationalizedString(context, caption, new Object[0]);
		
		// Row 0 is kept for the header, so the data in addData starts at row 1.
		IExcelCell cell = eCol.getCell(0);
		
		cell.setContent(caption);
		
		IExcelCellStyle style = cell.getStyle();
	 
		style.setTextDecoration(true, false, false, false);
		
		cell.setStyle(style);
	}
		
	private void addData(Context context, IExcelColumn eCol,List<List<? extends Object>> result, List<ColumnType> seriesColums,int j)
	{
		
		Formatter formatter;
		// Without column types, every series uses DefaultFormatter. Otherwise the formatter is
		// chosen from the type at the same index j as the data.
		if (seriesColums != null)
			formatter = getFormatter(context,seriesColums.get(j));
		else
			formatter = new DefaultFormatter(context);
		List<? extends Object> series = result.get(j);
		int rowIndex = 1;
		Iterator<? extends Object> it = series.iterator();

		while(it.hasNext())
		{
			Object obj = it.next();
			
			// Null values are passed to the formatter too. Boolean and enum formatters return null
			// for them.
			String v = formatter.getFormattedContent(obj);
						
			eCol.getCell(rowIndex).setContent(v);
			rowIndex++;
		}
	}
	
	private IExcelCell.CellType getCellType(int j,List<List<? extends Object>> result)
	{
		IExcelCell.CellType cellType = null;
		
		// The type is decided from the first non-null value only. A series [null, 5, "x"] gives
		// NUMERIC, while ["x", 5] gives null and leaves the column type unset. An all-null series,
		// or an index with no series, also gives null.
		if (result.size() > j)
		{
			List<? extends Object> series = result.get(j);
	
			Iterator<? extends Object> it = series.iterator();
	
			while(it.hasNext())
			{
				 Object obj = it.next();
				 if(obj != null)
				 {
					 if(obj instanceof Number)
					 {
						 cellType = IExcelCell.CellType.NUMERIC;
					 }
					 
					 break;
				 }
			}
		}
		
		return cellType;
	}
	
	private Formatter getFormatter(Context context, ColumnType columnType)
	{
		Formatter formatter = null;
		// This switch follows the type cases of ReportAction.getColumnInfo, so export text matches
		// what the client is told about formats and enum options.
		if (columnType != null && columnType.getPrimitiveType() != null) {
			switch (columnType.getPrimitiveType()) {
				case Boolean:
					formatter = new BooleanFormatter(reportRegister.getComponent(), core, context);
					break;
				case DateTime:
					if (columnType.getColumnFormat() != null)
					{
						String format = null;
						switch (columnType.getColumnFormat())
						{
							case MONTH_NAME:
								format = "MMMM";
								break;
							case WEEKDAY_NAME:
								format = "EEEE";
								break;
						}
						// DateTime columns with no format, or with a format other than month or
						// weekday name, use DateFormatter's no-pattern constructor.
						if (format != null)
							formatter = new DateFormatter(context,format);
						else
							formatter = new DateFormatter(context);
					}
					else
					{
						formatter = new DateFormatter(context);
					}

					break;
				case Enum:
					// The report enum type is used first, then the meta primitive. With neither,
					// values are shown through DefaultFormatter.
					if (columnType.getEnumType() != null) {
						formatter = new EnumFormatter(core, context, columnType.getEnumType());
					} else {
						if (columnType.getMetaPrimitive() != null)
							formatter = new EnumFormatter(core, context, columnType.getMetaPrimitive());
						else
							formatter = new DefaultFormatter(context);
					}
					break;
				default:
					formatter = new DefaultFormatter(context);
					break;
			}
		} else {
			formatter = new DefaultFormatter(context);
		}
		return formatter;

	}

}
