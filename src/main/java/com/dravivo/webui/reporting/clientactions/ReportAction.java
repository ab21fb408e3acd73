/*
 * Runs a registered report and returns its data as nested maps for the client. execute finds the
 * report by the UUID in "reportid". When "actiontype" is missing or "create", it pulls one page of
 * series data through SeriesDataGenerator. It then fills reportJSON, a LinkedHashMap, with
 * information, series descriptives, series info, interval info and series data, in that order.
 * Column metadata becomes "type" entries with "format" or "options", and captions are translated
 * through core against context().
 */
package com.dravivo.webui.reporting.clientactions;

import com.dravivo.basis.component.InternalCore;
import com.dravivo.logging.ILogManager;
import com.dravivo.systemwideinterfaces.core.IContext;
import com.dravivo.systemwideinterfaces.core.meta.IMetaEnumValue;
import com.dravivo.systemwideinterfaces.core.meta.IMetaPrimitive;
import com.dravivo.thirdparty.org.json.JSONObject;
import com.dravivo.webui.actions.ActionUtil;
import com.dravivo.webui.actions.client.ClientAction;
import com.dravivo.webui.actions.client.ClientActionConstants;
import com.dravivo.webui.reporting.ColumnType;
import com.dravivo.webui.reporting.EnumConstant;
import com.dravivo.webui.reporting.generation.SeriesDataGenerator;
import com.dravivo.webui.reporting.generation.SeriesDataResult;
import com.dravivo.webui.reporting.generation.SeriesDescriptivesInformation;
import com.dravivo.webui.reporting.register.Report;
import com.dravivo.webui.reporting.register.ReportRegister;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.UUID;

import scala.collection.immutable.Map;

public class ReportAction extends ClientAction {

    private final ReportRegister reportRegister;
    private final InternalCore core;
    private final ILogManager logManager;

    public ReportAction(ReportRegister register, ILogManager logManager) {
        this.logManager = logManager;
        setName(ClientActionConstants.REPORT());
        reportRegister = register;
        // The core is taken from the register's component once and is used for every translation.
        core = register.getComponent().core();
    }

    @Override
    public Map<String, Object> execute(JSONObject args) throws Exception
    {
        String reportIdString = args.getString("reportid");
        String actionType = args.optString("actiontype", null);
        // A missing "reportid" makes getString throw, and an id string that is not a UUID makes
        // UUID.fromString throw IllegalArgumentException.
        UUID reportId = UUID.fromString(reportIdString);
        Report report = reportRegister.getReport(reportId);
        LinkedHashMap<String, Object> reportJSON = new LinkedHashMap<String, Object>();

        // Any other action type returns {"report": {}} with no data fetched.
        if(actionType == null || "create".equals(actionType)){

            // "count" is sent only for the first page of a paged request. With offset 0 and limit
            // 20 it is included, with offset 20 it is left out, and with limit 0 it is always left
            // out.
            Integer offset = args.optInt("offset", 0);
            Integer limit = args.optInt("limit", 0);
            JSONObject paramsJSON = args.getJSONObject("params");
            java.util.Map<String, Object> params = ActionUtil.convertJSONObject(paramsJSON);

            //get the series data and other static information
            SeriesDataResult result = SeriesDataGenerator.getSeriesDataList(context(), core, report, params, offset, limit, logManager);

            //generate and add information data
            putInformation(report, reportJSON, limit > 0 && offset == 0, result.getTotalResultCount());
            //generate and add series descriptives
            putSeriesDescriptives(report, reportJSON);
            //generate and add series info
            putSeriesInfo(reportJSON, result.getSeriesColumns());
            //generate and add interval info
            putIntervalInfo(reportJSON, result.getIntervalColumn());
            //generate and add series data
            putSeriesData(reportJSON, result);
        }

        // The report map is nested under one "report" key, then turned into the Scala map that
        // execute returns.
        java.util.Map<String, Object> JSONData = new LinkedHashMap<String, Object>();
        JSONData.put("report", reportJSON);
        return ActionUtil.toScalaResult(JSONData);
    }
    
    private void putIntervalInfo(java.util.Map<String, Object> reportJSON, ColumnType intervalColumn)
    {
    	// When the result has no interval column, no "interval_info" key is sent.
    	if (intervalColumn != null)
    		reportJSON.put("interval_info", getColumnInfo(intervalColumn));
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private void putSeriesInfo(java.util.Map<String, Object> reportJSON,List<ColumnType> metaList)
    {
    	// A null or empty column list leaves "series_info" out entirely.
    	if (metaList != null && metaList.size() > 0) {
    		
    		List<Object> resultInfo = new ArrayList<Object>();
    		// The list is put in the map before it is filled, which works because the map holds
    		// the same list object.
    		reportJSON.put("series_info", resultInfo);
    		for (ColumnType metaInfo : metaList)
    		{
    			HashMap<String, Object> info = getColumnInfo(metaInfo);
    			// An empty-string placeholder keeps positions in step with series order when a
    			// column has no type info.
    			if (info == null)
    				resultInfo.add("");
    			else
    				resultInfo.add(info);
    		}
    	}
    }
    
    private HashMap<String,Object> getColumnInfo(ColumnType metaInfo)
    {
    	HashMap<String,Object> info = null;
    	// Returns null when the column or its primitive type is missing. putIntervalInfo would
    	// then store a null "interval_info".
    	if (metaInfo != null && metaInfo.getPrimitiveType() != null) {

			info = new HashMap<String,Object>();

			switch (metaInfo.getPrimitiveType()) {
				case Boolean:
					info.put("type", IMetaPrimitive.PrimitiveType.Boolean.name());
						List<Object> options = new ArrayList<Object>();
						// The options are the strings "true" and "false".
						options.add(String.valueOf(Boolean.TRUE));
						options.add(String.valueOf(Boolean.FALSE));
					info.put("options", options);
					break;
				case DateTime:
					info.put("type", IMetaPrimitive.PrimitiveType.DateTime.name());
					// Only MONTH_NAME and WEEKDAY_NAME get a "format", "MMMM" for the full month
					// name and "EEEE" for the full weekday. Other column formats send only "type".
					if (metaInfo.getColumnFormat() != null)
					{
						String format = null;
						switch (metaInfo.getColumnFormat())
						{
							case MONTH_NAME:
								format = "MMMM";
								break;
							case WEEKDAY_NAME:
								format = "EEEE";
								break;
						}
						if (format != null)
							info.put("format", format);
					}
					break;
				case Enum:
					info.put("type", IMetaPrimitive.PrimitiveType.Enum.name());
					List<Object> enumOptions = new ArrayList<Object>();
					// The report's own enum type is used before the meta primitive. Each option is
					// a one-entry map from key to caption, in constant order. If neither source is
					// present, "options" is an empty list.
					if (metaInfo.getEnumType() != null) {
						List<? extends EnumConstant> enumConstants = metaInfo.getEnumType().getEnumConstants();

						for (EnumConstant ec : enumConstants) {
							String value = ec.getKey();
							String caption = core.getInternationalizedString(context(), ec.getCaptionKey(), new Object[0]);
							HashMap<String,String> option = new HashMap<String, String>();
							option.put(value, caption);
							enumOptions.add(option);
						}
					} else {
						if (metaInfo.getMetaPrimitive() != null) {
							for (IMetaEnumValue enumValue : metaInfo.getMetaPrimitive().getEnumValues()) {
								String value = enumValue.getIdentifier();
								String caption = core.getInternationalizedString(context(), enumValue.getI18NCaptionKey(), new Object[0]);
								HashMap<String,String> option = new HashMap<String, String>();
								option.put(value, caption);
								enumOptions.add(option);
							}
						}
					}
					info.put("options", enumOptions);
					break;
				default:
					// Any other primitive type sends only its enum name as "type".
					info.put("type", metaInfo.getPrimitiveType().name());
					break;
			}
		}
    	
    	return info;
    }
    
    private void putInformation(Report report, java.util.Map<String, Object> reportJSON, boolean calculateTotalResultCount, long totalResultCount)
    {
    	java.util.Map<String, Object> information = getInformationMap(context(), report);
		if (calculateTotalResultCount)
			information.put("count", totalResultCount);
    	reportJSON.put("information", information);
    }
    
    @SuppressWarnings({"rawtypes", "unchecked"})
    private void putSeriesDescriptives(Report report, java.util.Map<String, Object> reportJSON)
    {
    	// The descriptives are i18n keys, and they are translated one by one in order.
    	List<String> captions = SeriesDescriptivesInformation.getSeriesDescriptives(report);
		List<String> seriesDescriptives = new ArrayList<String>();
		for (String caption : captions)
			seriesDescriptives.add(core.getInternationalizedString(context(), caption, new Object[0]));
		reportJSON.put("series_descriptives",seriesDescriptives );
    }

    private void putSeriesData(java.util.Map<String, Object> reportJSON, SeriesDataResult result)
    {
    	reportJSON.put("series_data", result.getSeriesDataList());
    	// The optional blocks are left out when null, so the client must not expect them.
    	if (result.getAggregateRows() != null)
    		reportJSON.put("aggregate_rows", result.getAggregateRows());
    	if (result.getIntervalDescriptives() != null)
    		reportJSON.put("interval_descriptives", result.getIntervalDescriptives());
    }
    
    private java.util.Map<String,Object> getInformationMap(IContext context, Report report){
        java.util.Map<String,Object> information = new LinkedHashMap<String,Object>();
        // The title is sent untranslated, while the axis labels are translated. Any missing value
        // becomes "".
        information.put("title",report.getTitle()!=null?report.getTitle():"");
        information.put("xaxis",report.getXAxisLabel()!=null?
                            (core.getInternationalizedString(context, report.getXAxisLabel(), new Object[0])):
                "");
        information.put("yaxis",report.getYAxisLabel()!=null?
                (core.getInternationalizedString(context, report.getYAxisLabel(), new Object[0])):
                "");    
        return information;
    }


}
