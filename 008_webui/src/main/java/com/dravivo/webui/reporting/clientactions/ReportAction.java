/*
 * Answers a client report request. execute reads the report id from the JSON payload and looks the
 * report up in the register. For a create request, or one with no action type, it generates the
 * series data and fills one ordered map with information, descriptives, column info and data. Each
 * private put method adds one section to that shared map, and getColumnInfo describes a column's
 * type, options and format. The result is returned wrapped under the key report.
 */
package com.dravivo.webui.reporting.clientactions;

import com.dravivo.core.component.ICore;
import com.dravivo.logging.ILogManager;
import com.dravivo.systemwideinterfaces.core.IContext;
import com.dravivo.systemwideinterfaces.core.meta.IMetaEnumValue;
import com.dravivo.systemwideinterfaces.core.meta.IMetaPrimitive;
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
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class ReportAction extends ClientAction {
	
	private final ReportRegister reportRegister;
	private final ICore core;
	private final ILogManager logManager;

	public ReportAction(ReportRegister reportRegister, ILogManager logManager) {
		this.logManager = logManager;
		setName(ClientActionConstants.REPORT());
		this.reportRegister = reportRegister;
		this.core = reportRegister.getComponent().core();
	}

	@Override
	public Map<String, Object> execute(JSONObject jsonData) throws Exception {
		// getString throws if reportid is absent, and UUID.fromString throws
		// IllegalArgumentException on a malformed id; either failure propagates out of execute.
		String reportId = jsonData.getString("reportid");
		String actionType = jsonData.optString("actiontype", null);
		
		UUID uuid = UUID.fromString(reportId);
		Report report = reportRegister.getReport(uuid);
		
		// Insertion order is kept, so the sections serialize in the order they are put below.
		Map<String, Object> reportJsonObject = new LinkedHashMap<String, Object>();

		// Any other action type skips generation and returns an empty map under report.
		if ((actionType == null) || ("create".equals(actionType))) {
			// When offset or limit is absent, optInt returns 0 for it.
			Integer offset = jsonData.optInt("offset", 0);
			Integer limit = jsonData.optInt("limit", 0);
			
			JSONObject params = jsonData.getJSONObject("params");
			Map<String, Object> requestParams = ActionUtil.convertJSONObject(params);
			
			SeriesDataResult data = SeriesDataGenerator.getSeriesDataList(context(), core, report, requestParams, offset.intValue(), limit.intValue(), logManager);
			// The total count is sent only for the first page of a limited request: limit 5 with
			// offset 0 includes it, while offset 10 or limit 0 leaves it out.
			putInformation(report, reportJsonObject, limit.intValue() > 0 && offset.intValue() == 0, data.getTotalResultCount());
			putSeriesDescriptives(report, reportJsonObject);
			putSeriesInfo(reportJsonObject, data.getSeriesColumns());
			putIntervalInfo(reportJsonObject, data.getIntervalColumn());
			putSeriesData(reportJsonObject, data);
		}

		Map<String, Object> jsonObject = new LinkedHashMap<String, Object>();
		
		jsonObject.put("report", reportJsonObject);
		return jsonObject;
	}

	/**
	 * interval_info is omitted when there is no interval column; a column without a primitive type
	 * gets a null value from getColumnInfo.
	 */
	private void putIntervalInfo(Map<String, Object> reportJsonObject, ColumnType intervalColumn) {
		if (intervalColumn != null) {
			Map<String, Object> intervalInfo = getColumnInfo(intervalColumn);
			reportJsonObject.put("interval_info", intervalInfo);
		}
	}

	/**
	 * The list holds one entry per column in series order; a column whose info is null gets an
	 * empty string in its slot.
	 */
	private void putSeriesInfo(Map<String, Object> jsonObject, List<ColumnType> list) {
		if (list != null && list.size() > 0) {
			List<Object> seriesInfo = new ArrayList<Object>();
			jsonObject.put("series_info", seriesInfo);
			for (ColumnType t : list) {
				HashMap<String, Object> map = getColumnInfo(t);
				if (map == null){
					seriesInfo.add("");
				} else {
					seriesInfo.add(map);
				}
			}
		}
	}

	/**
	 * Returns null for a null column or one without a primitive type; otherwise returns a map with
	 * type plus, depending on the type, options or format.
	 */
	private HashMap<String, Object> getColumnInfo(ColumnType t) {
		HashMap<String, Object> result = null;
		if (t != null && t.getPrimitiveType() != null){
			result = new HashMap<String, Object>();
			switch (t.getPrimitiveType()) {
			// Boolean columns offer the literal options true and false, not translated captions.
			case Boolean:
				result.put("type", IMetaPrimitive.PrimitiveType.Boolean.name());
				ArrayList<String> booleanOptions = new ArrayList<String>();
				booleanOptions.add("true");
				booleanOptions.add("false");
				result.put("options", booleanOptions);
				break;
			case DateTime:
				result.put("type", IMetaPrimitive.PrimitiveType.DateTime.name());
				if (t.getColumnFormat() != null) {
					String format = null;
					// Only month and weekday name formats yield a date pattern (MMMM or EEEE, the
					// full names); any other format adds no format key.
					switch (t.getColumnFormat()) {
					case MONTH_NAME:
						format = "MMMM";
						break;
					case WEEKDAY_NAME:
						format = "EEEE";
						break;
					default:
						break;
					}
					if (format != null)
						result.put("format", format);
				}
				break;
			case Enum:
				result.put("type", IMetaPrimitive.PrimitiveType.Enum.name());
				ArrayList<HashMap<String, Object>> enumOptions = new ArrayList<HashMap<String, Object>>();
				// An EnumType takes precedence over the meta primitive; if neither is set, options
				// is an empty list.
				if (t.getEnumType() != null) {
					for (EnumConstant enumConstant : t.getEnumType().getEnumConstants()) {
						String key = enumConstant.getKey();
						String caption = core.getInternationalizedString(context(), enumConstant.getCaptionKey(), new Object[] {});
						HashMap<String, Object> optionMap = new HashMap<String, Object>();
						// Each option is a single-entry map from key to translated caption, and
						// the list keeps the source order.
						optionMap.put(key, caption);
						enumOptions.add(optionMap);
					}
				} else if (t.getMetaPrimitive() != null) {
					for (IMetaEnumValue enumConstant : (Collection<IMetaEnumValue>) (Collection) t.getMetaPrimitive().getEnumValues()) {
						String key = enumConstant.getIdentifier();
						String caption = core.getInternationalizedString(context(), enumConstant.getI18NCaptionKey(), new Object[] {});
						HashMap<String, Object> optionMap = new HashMap<String, Object>();
						optionMap.put(key, caption);
						enumOptions.add(optionMap);
					}
				}
				result.put("options", enumOptions);
				break;
			// Other primitive types report only their enum name as type.
			default:
				result.put("type", t.getPrimitiveType().name());
				break;
			}				
		}
		return result;
	}

	private void putInformation(Report report, Map<String, Object> reportJsonObject, boolean putDataPointCount, long dataPointCount) {
		Map<String, Object> informationMap = getInformationMap(context(), report);
		if (putDataPointCount) {
			informationMap.put("count", dataPointCount);
		}
		reportJsonObject.put("information", informationMap);
	}

	private void putSeriesDescriptives(Report report, Map<String, Object> reportJsonObject) {
		// Each descriptive string is used as a translation key, and the list keeps the generator's
		// order.
		List<String> result = SeriesDescriptivesInformation.getSeriesDescriptives(report);
		List<String> descriptivesList = new ArrayList<String>();
		for (String string : result) {
			String translatedString = core.getInternationalizedString(context(), string, new Object[] {});
			descriptivesList.add(translatedString);
		}
		reportJsonObject.put("series_descriptives", descriptivesList);
	}

	private void putSeriesData(Map<String, Object> reportJsonObject, SeriesDataResult result) {
		// series_data is put in every case, even when the list is null, while the two following
		// sections are omitted when null.
		reportJsonObject.put("series_data", result.getSeriesDataList());
		if (result.getAggregateRows() != null) {
			reportJsonObject.put("aggregate_rows", result.getAggregateRows());
		}
		if (result.getIntervalDescriptives() != null) {
			reportJsonObject.put("interval_descriptives", result.getIntervalDescriptives());
		}
	}
	
	private Map<String, Object> getInformationMap(final IContext context, final Report report) {
		Map<String, Object> result = new LinkedHashMap<String, Object>();

		// The title is used as is, while the axis labels are translated as keys; a missing value
		// becomes an empty string.
		result.put("title", report.getTitle() != null ? report.getTitle() : "");
		result.put("xaxis", report.getXAxisLabel() != null ? core.getInternationalizedString(context, report.getXAxisLabel(), new Object[] {}) : "");
		result.put("yaxis", report.getYAxisLabel() != null ? core.getInternationalizedString(context, report.getYAxisLabel(), new Object[] {}) : "");
			
		return result;
	}

}
