/*
 * Produces the column data for a report's series. The static getSeriesDataList creates a parameter
 * processor and a generator bound to one context, report, offset and limit. It then types the
 * incoming parameter values and fetches the data, either by executing a named action through the
 * core or by running the report's OQL text as a data-table request. Each series column is then
 * copied, its trailing aggregate rows are rewritten, and its values are formatted. The descriptive
 * series becomes the interval labels. Column types are read by the same position as the series
 * definitions, so both fetch paths add exactly one type per definition, in definition order.
 */
package com.dravivo.webui.reporting.generation;

import com.dravivo.basis.action.Context;
import com.dravivo.basis.component.InternalCore;
import com.dravivo.basis.connectionbus.data.DataColumnSchema;
import com.dravivo.basis.connectionbus.data.DataTable;
import com.dravivo.basis.connectionbus.data.DataTableSchema;
import com.dravivo.basis.connectionbus.requests.AggregateFunction;
import com.dravivo.basis.connectionbus.requests.RetrievalSchema;
import com.dravivo.basis.connectionbus.requests.types.OQLTextGetRequest;
import com.dravivo.core.CoreException;
import com.dravivo.core.CoreRuntimeException;
import com.dravivo.logging.ILogManager;
import com.dravivo.systemwideinterfaces.connectionbus.data.IDataRow;
import com.dravivo.systemwideinterfaces.connectionbus.requests.IParameterMap;
import com.dravivo.systemwideinterfaces.connectionbus.requests.IRetrievalSchema;
import com.dravivo.systemwideinterfaces.connectionbus.requests.types.IOQLTextGetRequest;
import com.dravivo.systemwideinterfaces.core.IContext;
import com.dravivo.systemwideinterfaces.core.IDravivoIdentifier;
import com.dravivo.systemwideinterfaces.core.UserException;
import com.dravivo.systemwideinterfaces.core.meta.IMetaPrimitive;
import com.dravivo.util.timezone.TimeZoneUtil;
import com.dravivo.webui.reporting.ColumnType;
import com.dravivo.webui.reporting.DataSetResult;
import com.dravivo.webui.reporting.DateTimeFormat;
import com.dravivo.webui.reporting.internal.DataRange;
import com.dravivo.webui.reporting.register.AggregateAction;
import com.dravivo.webui.reporting.register.OQLQuery;
import com.dravivo.webui.reporting.register.ParameterInfo;
import com.dravivo.webui.reporting.register.Report;
import com.dravivo.webui.reporting.register.SeriesDefinition;

import java.math.BigDecimal;
import java.math.MathContext;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SeriesDataGenerator {

	private final IContext context;
	private final Report report;
	private final int offset;
	private final int limit;
	private final InternalCore core;
	private final SeriesParameterProcessor parameterProcessor;
	private final MathContext mathContext;
	private final ILogManager logManager;

	private SeriesDataGenerator(Context context, InternalCore core,
			Report report, int offset, int limit, ILogManager logManager, SeriesParameterProcessor parameterProcessor) {
		this.context = context;
		this.report = report;
		this.offset = offset;
		this.limit = limit;
		this.core = core;
		this.logManager = logManager;
		this.parameterProcessor = parameterProcessor;
		// Ten significant digits, with the project's decimal rounding mode; it rounds Float values
		// and Integer averages, and its rounding mode also drives currency formatting.
		this.mathContext = new MathContext(10, context.getSession().getComponent().projectStore().getProjectSettings().getModelSettings().getDecimalRoundingMode());
	}

	public static SeriesDataResult getSeriesDataList(Context context, InternalCore core, Report report, Map<String, ? extends Object> parameters, int offset, int limit, ILogManager logManager) throws CoreException, UserException {
		SeriesParameterProcessor parameterProcessor = new SeriesParameterProcessor(context, core, report, logManager);
		SeriesDataGenerator dataGenerator = new SeriesDataGenerator(context, core, report, offset, limit, logManager, parameterProcessor);
		return dataGenerator.getSeriesDataList(parameters);
	}

	public SeriesDataResult getSeriesDataList(Map<String, ? extends Object> parameters) throws CoreException, UserException {
		List<SeriesDefinition> seriesDefinitions = report.getSeriesDefinitions();
		Collection<ParameterInfo> paramInfos = report.getInputParameters();
		// The typed values are keyed by parameter name; both fetch paths look them up or iterate
		// them from this map.
		Map<String, ParameterValueInstance> paramValues = parameterProcessor.getTypedParameterValues(paramInfos, parameters);

		DataSetResult seriesValues = this.getSeriesValues(context, seriesDefinitions, paramValues, paramInfos);
		ArrayList<Integer> aggregateRows = null;
		ColumnType intervalColumn = null;
		List<List<Object>> resultData = new ArrayList<List<Object>>();
		List<Object> descriptiveList = null;
		// Index i pairs the i-th series definition with the i-th column type; the first definition
		// is treated as the caption column for aggregate rows.
		for (int i = 0; i != seriesDefinitions.size(); ++i) {
			SeriesDefinition seriesDefinition = seriesDefinitions.get(i);
			List<Object> data = seriesValues.getData(seriesDefinition.getColumnName());
			// The copy is rewritten in place, so the lists held by the DataSetResult keep their
			// raw values. A series with no data becomes an empty list.
			List<Object> dataClone = data == null ? new ArrayList<Object>(0) : new ArrayList<Object>(data);
			List<ColumnType> columnTypes = seriesValues.getColumnTypes();
			ColumnType columnType = columnTypes != null ? columnTypes.get(i) : null;

			if (this.report.getAggregateActions() != null && this.report.getAggregateActions().size() > 0) {
				if (i == 0) {
					// Created on the first pass, because only column 0 fills it with row indices.
					aggregateRows = new ArrayList<Integer>(this.report.getAggregateActions().size());
				}
				// Aggregates run before formatting. Column 0's caption strings and COUNT's string
				// values are then skipped by formatting, which only rewrites Numbers. An Integer
				// average, rounded to a BigDecimal here, is then turned into a plain decimal
				// string.
				handleAggregatesBeforeSendingToClient(dataClone, i, columnType, aggregateRows);
			}

			if (columnType != null) {
				handleValueFormattingBeforeSendingToClient(dataClone, columnType);
			}

			if (!seriesDefinition.isDescriptive()) {
				resultData.add(dataClone);
			} else {
				// If several definitions are descriptive, the last one's values and type are kept.
				descriptiveList = dataClone;
				intervalColumn = columnType;
			}
		}

		SeriesDataResult result = new SeriesDataResult(resultData);
		result.setIntervalDescriptives(descriptiveList);
		result.setAggregateRows(aggregateRows);
		result.setTotalResultCount(seriesValues.getTotalResultCount());
		// The client gets an empty list rather than null when no column types were gathered.
		result.setSeriesColumns(seriesValues.getColumnTypes() != null ? seriesValues.getColumnTypes() : new ArrayList<ColumnType>());
		result.setIntervalColumn(intervalColumn);

		return result;
	}

	/**
	 * Rewrites the list in place by the column's primitive type; non-Number entries, such as nulls
	 * or aggregate captions, stay as they are.
	 */
	private void handleValueFormattingBeforeSendingToClient(List<Object> list, ColumnType columnType) {
		if (columnType.getPrimitiveType() != null) {
			switch (columnType.getPrimitiveType()) {
			case Currency:
				// Grouping is off and exactly two fractional digits are kept, so in an English
				// locale 1234.5 becomes "1234.50".
				NumberFormat nf = NumberFormat.getNumberInstance(core.getLocale(context));
				nf.setMaximumFractionDigits(2);
				nf.setMinimumFractionDigits(2);
				nf.setGroupingUsed(false);
				nf.setRoundingMode(mathContext.getRoundingMode());
				for (int i = 0; i < list.size(); i++) {
					Object value = list.get(i);
					if (value instanceof Number) {
						list.set(i, nf.format(((Number)value).doubleValue()));
					}
				}
				break;
			case DateTime:
				if (columnType.getColumnFormat() != null) {
					if (columnType.getColumnFormat() != DateTimeFormat.DEFAULT) {
						// Only the first non-null value decides whether the column holds numbers;
						// if it is not a Number, no value in the column is converted.
						Object firstNotNullValue = getFirstNotNullValue(list);
						if (firstNotNullValue instanceof Number) {
							Calendar calendar = Calendar.getInstance(core.getLocale(context));
							TimeZoneUtil.setLocalizedTimeZone(calendar, context);

							if (DateTimeFormat.MONTH_NAME.equals(columnType.getColumnFormat())) {
								// Day 1 is in every month, so a month set below keeps its name.
								calendar.set(Calendar.DAY_OF_MONTH, 1);
								for (int i = 0; i < list.size(); ++i) {
									Object object = list.get(i);
									if (object instanceof Number) { // might be null when no object is present for that for
										// Calendar.MONTH is zero based, so a stored month of 1
										// becomes January (0). The day stays 1; the year and the
										// time stay the current ones.
										calendar.set(Calendar.MONTH, ((Number)object).intValue() - 1);
										list.set(i, calendar.getTime());
									}
								}
							} else if (DateTimeFormat.WEEKDAY_NAME.equals(columnType.getColumnFormat())) {
								for (int i = 0; i < list.size(); ++i) {
									Object object = list.get(i);
									if (object instanceof Number) {
										// The number is used unshifted, since Calendar numbers
										// Sunday as 1 through Saturday as 7; a stored 1 yields a
										// Sunday in the calendar's current week.
										calendar.set(Calendar.DAY_OF_WEEK, ((Number) object).intValue());
										list.set(i, calendar.getTime());
									}
								}
							}
						}
					}
				}
				break;
			case Integer:
			case Decimal:
				for (int i = 0; i < list.size(); ++i) {
					Object object = list.get(i);
					if (object instanceof Number) {
						// Other Number types are cut to their long value, so a Double 2.7 becomes
						// "2".
						BigDecimal bigDecObject = object instanceof BigDecimal ? (BigDecimal)object : new BigDecimal(((Number)object).longValue());
						list.set(i, formatDecimal(bigDecObject));
					}
				}
				break;
			case Float:
				for (int i = 0; i < list.size(); ++i) {
					Object object = list.get(i);
					if (object instanceof Number) {
						// The double's exact binary value is rounded to ten digits first, so 0.1
						// becomes 0.1000000000 and then "0.1".
						list.set(i, formatDecimal(new BigDecimal(((Number)object).doubleValue()).round(mathContext)));
					}
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * The last N rows of every column hold aggregate results, where N is the number of aggregate
	 * actions, in action order. With 10 rows and 2 actions, startIndex is 8. Column 0 gets
	 * captions in rows 8 and 9, and aggregateRows becomes [8, 9].
	 */
	private void handleAggregatesBeforeSendingToClient(List<Object> dataList, int columnIndex, ColumnType columnType, List<Integer> aggregateRows) throws CoreException {
		if (dataList.size() < this.report.getAggregateActions().size()) {
			throw new CoreException("There must be " + this.report.getAggregateActions().size() + " aggregate row(s), but there are only " + dataList.size() + " rows to use for them.");
		}

		int startIndex = dataList.size() - this.report.getAggregateActions().size();
		if (columnIndex == 0) {
			int i = 0;
			for (int dataListIndex = startIndex; dataListIndex < dataList.size(); ++dataListIndex) {
				AggregateAction action = this.report.getAggregateActions().get(i++);
				// Column 0 shows each action's localized caption instead of a value.
				dataList.set(dataListIndex, core.getInternationalizedString(context, String.valueOf(action.getI18NCaptionKey())));
				aggregateRows.add(dataListIndex);
			}
		} else {
			for (int i = 0; i < this.report.getAggregateActions().size(); ++i) {
				AggregateAction action = this.report.getAggregateActions().get(i);
				// The per-column flag list is read by series position, so it needs an entry for
				// every series index used here.
				if (action.getApplicablePerColumn().get(columnIndex)) {
					AggregateAction.AggregateFunctionType actionType = action.getAggregateFunctionType();
					if (actionType != null) {
						Object clientValue = null;
						switch (actionType) {
						case COUNT:
							clientValue = dataList.get(startIndex + i);
							if (clientValue != null) {
								dataList.set(startIndex + i, clientValue.toString());
							}
							break;
						case AVERAGE:
							if (columnType != null && IMetaPrimitive.PrimitiveType.Integer.equals(columnType.getPrimitiveType())) {
								clientValue = dataList.get(startIndex + i);
								if (clientValue != null) {
									// The average's double value is rounded with the ten-digit
									// context, so an Integer column still shows a fractional
									// average.
									clientValue = new BigDecimal(((Number) clientValue).doubleValue()).round(mathContext);
									dataList.set(startIndex + i, clientValue);
								}
							}
							break;
						default:
							break;
						}
					}
				} else {
					// No aggregate action will be enabled, so no client-value.
					dataList.set(startIndex + i, null);
				}
			}
		}
	}

	private Object getFirstNotNullValue(List<Object> list) {
		if (list != null) {
			for (int i = 0; i < list.size(); ++i) {
				Object object = list.get(i);
				if (object != null) {
					return object;
				}
			}
		}
		return null;
	}

	private DataSetResult getSeriesValues(IContext context, List<SeriesDefinition> seriesDefinitions, Map<String, ParameterValueInstance> paramValues, Collection<ParameterInfo> paramInfos) throws CoreException {
		DataSetResult result;

		OQLQuery oqlQuery = report.getOQLQuery();

		if (oqlQuery.isAction()) {
			result = getResultFromAction(context, seriesDefinitions, oqlQuery, paramValues, paramInfos);
		} else {
			result = getResultFromOQL(seriesDefinitions, oqlQuery, paramValues);
		}

		return result;
	}

	private DataSetResult getResultFromAction(IContext context, List<SeriesDefinition> seriesDefinitions, OQLQuery oqlQuery, Map<String, ParameterValueInstance> paramValues, Collection<ParameterInfo> paramInfos) throws CoreException {
		// The array is context, limit, offset, then one value per parameter in paramInfos order;
		// two parameters give five slots. A limit or offset of zero or less is passed as null.
		Object[] arguments = new Object[(paramInfos != null ? paramInfos.size() : 0) + 3]; // 3: context, limit, offset (internal)
		int idx = 0;
		arguments[idx++] = context; // first parameter is always the context object: do not change!
		arguments[idx++] = limit > 0 ? limit : null;
		arguments[idx++] = offset > 0 ? offset : null;
		if (paramValues != null) {
			Object paramValue;
			for (ParameterInfo paramInfo : paramInfos) {
				ParameterValueInstance pvi = paramValues.get(paramInfo.getName());
				paramValue = pvi != null ? pvi.getValue() : null;
				if (paramValue instanceof IDravivoIdentifier) {
					// An identifier is replaced by the result of core.retrieveId before being
					// passed to the action.
					paramValue = core.retrieveId(context, (IDravivoIdentifier)paramValue);
				}
				arguments[idx++] = paramValue;
			}
		}

		String moduleName = oqlQuery.getModuleName().toLowerCase(Locale.ENGLISH);
		String actionName = oqlQuery.getName();
		// A module "Sales" with action "Monthly" gives "sales.datasets.Monthly"; only the module
		// name is lower-cased.
		String qualifiedActionName = moduleName + ".datasets." + actionName;
		DataSetResult result = (DataSetResult)core.execute(context, qualifiedActionName, arguments);
		for (SeriesDefinition def : seriesDefinitions) {
			ColumnType columnType = oqlQuery.getColumnType(def.getColumnName());

			// A DateTime column with a non-default series format gets a format-based type,
			// matching the OQL path.
			if (IMetaPrimitive.PrimitiveType.DateTime.equals(columnType.getPrimitiveType())) {
				if (def.getFormat() != null && def.getFormat() != DateTimeFormat.DEFAULT) {
					columnType = new ColumnType(def.getFormat());
				}
			}
			result.addColumnType(columnType);
		}
		return result;
	}

	private DataSetResult getResultFromOQL(List<SeriesDefinition> seriesDefinitions, OQLQuery oqlQuery, Map<String, ParameterValueInstance> paramValues) throws CoreException {
		String query = oqlQuery.getText();
		OQLTextGetRequest otgr = core.createOQLTextGetRequest();
		otgr.setQuery(query);
		// Paging may already create the retrieval schema; the null check after it covers the case
		// where the limit is zero or less.
		setPagingInOQLRequest(otgr);
		setParameterValuesInOQLRequest(otgr, paramValues);
		RetrievalSchema rs = otgr.getRetrievalSchema();

		if (rs == null) {
			rs = core.createRetrievalSchema();
			otgr.setRetrievalSchema(rs);
		}

		// Disable security for reporting
		otgr.setSecurityDisabled(true);

		// Aggregate row definitions go into the same retrieval schema, which is why it is created
		// above when missing.
		if (this.report.getAggregateActions() != null && this.report.getAggregateActions().size() > 0) {
			addAggregateDefinitions(rs);
		}

		DataTable data = core.retrieveOQLDataTable(context, otgr);
		DataSetResult result = new DataSetResult(new LinkedHashMap<String, List<Object>>());
		// The total count comes from the data table; a count is only requested when paging is set
		// and the offset is zero.
		result.setTotalResultCount(data.getTotalRowCount());

		for (SeriesDefinition seriesDefinition : seriesDefinitions) {
			getSeriesDefinitionResultFromOQL(seriesDefinition, data, result);
		}
		return result;
	}

	private void addAggregateDefinitions(RetrievalSchema rs) {
		List<SeriesDefinition> seriesDefinitions = this.report.getSeriesDefinitions();
		for (AggregateAction action : this.report.getAggregateActions()) {

			AggregateFunction aggregateFunction = getAggregateFunction(action);

			List<Boolean> applicablePerColumn = action.getApplicablePerColumn();

			Map<String, AggregateFunction> aggregateRowDefinitions = new LinkedHashMap<String, AggregateFunction>();
			// For each action, a column name maps to that action's function; if two series share a
			// column name, the first applicable one wins. Each action adds its own row definition,
			// in action order.
			for (int i = 1; i < seriesDefinitions.size(); ++i) { // Start at column index 1, as the first one will always use the Caption as client-value.
				SeriesDefinition seriesDefinition = seriesDefinitions.get(i);
				String attribute = seriesDefinition.getColumnName();
				if (applicablePerColumn.get(i)) {
					if (!aggregateRowDefinitions.containsKey(attribute)) {
						aggregateRowDefinitions.put(attribute, aggregateFunction);
					}
				}
			}

			rs.addAggregateRowDefinition(aggregateRowDefinitions);
		}
	}

	public static AggregateFunction getAggregateFunction(AggregateAction action) {
		AggregateFunction aggregateFunction = null;
		// Maps the report's function type to the retrieval function; any type without a case here
		// throws a runtime exception.
		switch (action.getAggregateFunctionType()) {
		case COUNT:
			aggregateFunction = AggregateFunction.COUNT;
			break;
		case AVERAGE:
			aggregateFunction = AggregateFunction.AVG;
			break;
		case MAX:
			aggregateFunction = AggregateFunction.MAX;
			break;
		case MIN:
			aggregateFunction = AggregateFunction.MIN;
			break;
		case SUM:
			aggregateFunction = AggregateFunction.SUM;
			break;
		default:
			throw new CoreRuntimeException("Unknown report aggregate function: " + action.getAggregateFunctionType());
		}
		return aggregateFunction;
	}

	private void setPagingInOQLRequest(IOQLTextGetRequest otgr) {
		// With a limit of zero or less, neither offset nor amount is set and no count is
		// requested.
		if (limit > 0) {
			IRetrievalSchema rs = otgr.getRetrievalSchema();

			if (rs == null) {
				rs = core.createRetrievalSchema();
				otgr.setRetrievalSchema(rs);
			}

			if (offset == 0) {
				// The count is only asked for on the first page, when the offset is zero.
				otgr.setRetrieveCount(true);
			}

			rs.setOffset(offset);
			rs.setAmount(limit);
		}
	}

	private void setParameterValuesInOQLRequest(IOQLTextGetRequest otgr, Map<String, ParameterValueInstance> paramValues) {
		Object paramValue;
		if (paramValues != null) {
			IParameterMap paramMap = otgr.createParameterMap();

			// Each value is sent under its own parameter name, in the map's iteration order.
			for (ParameterValueInstance pvi : paramValues.values()) {

				paramValue = pvi.getValue();

				if (paramValue instanceof List) {
					@SuppressWarnings("unchecked")
					List<Object> valueList = (List<Object>) paramValue;
					// A one-element list is unwrapped, so a single choice is sent as a scalar, or
					// as a range if that element is a DataRange.
					if (valueList.size() == 1) {
						paramValue = valueList.get(0);
					}
				}

				if (paramValue instanceof DataRange) {
					DataRange dr = (DataRange) paramValue;
					paramMap.putRange(pvi.getName(), dr.getBegin(), dr.getEnd());
				} else if (paramValue instanceof List) {
					List<Object> cleaned = new ArrayList<Object>();
					List<?> parameterlist = (List<?>)paramValue;
					for (int i = 0; i < parameterlist.size(); i++) {
						Object pValue = parameterlist.get(i);
						if (pValue instanceof DataRange) {
							DataRange dr = (DataRange) pValue;
							// Inside a collection, a range becomes a two-element array of begin
							// and end.
							cleaned.add(new Object[] { dr.getBegin(), dr.getEnd() });
						} else {
							cleaned.add(parameterlist.get(i));
						}
					}
					paramMap.putCollection(pvi.getName(), cleaned);
				} else {
					paramMap.put(pvi.getName(), paramValue);
				}
			}
			otgr.setParameters(paramMap);
		}
	}

	@SuppressWarnings("deprecation")
	private void getSeriesDefinitionResultFromOQL(SeriesDefinition seriesDefinition, DataTable data, DataSetResult result) {
		String indexName = seriesDefinition.getColumnName();
		DateTimeFormat format = seriesDefinition.getFormat();

		IMetaPrimitive.PrimitiveType valueType = null;
		ColumnType columnType = null;
		List<Object> series = new ArrayList<Object>();

		DataTableSchema schema = data.getSchema();
		// Columns are found by the series' column name; a missing column logs the whole schema and
		// fails the request.
		DataColumnSchema columnSchema = schema.getColumnSchema(indexName);

		if (columnSchema == null) {
			logManager.getLogNode("Reporting").error("Report data column schema: " + schema);
			throw new CoreRuntimeException("This report hasn't configurated a column with name '" + indexName + "' or the OQL result is invalid.");
		}

		IMetaPrimitive primitive = columnSchema.getMetaPrimitive();
		valueType = primitive == null ? null : primitive.getType();

		if (primitive != null) {
			columnType = new ColumnType(primitive);
		}

		// A format replaces the type only for DateTime columns or columns without metadata, and
		// only when it is not DEFAULT.
		if (format != null && (valueType == null || valueType.equals(IMetaPrimitive.PrimitiveType.DateTime))) {
			if (format != DateTimeFormat.DEFAULT) {
				columnType = new ColumnType(format);
			}
		}

		int index = columnSchema.getIndex();

		for (IDataRow row : data) {
			Object value = row.getValue(context, index);
			series.add(value);
			// Without metadata or a format, the type is inferred from the first non-null value's
			// class. If every value is null, the added type is null.
			if (columnType == null && value != null) {
				columnType = new ColumnType(value.getClass());
			}
		}

		result.addColumnType(columnType);
		result.setColumnValues(indexName, series);
	}

	private static String formatDecimal(BigDecimal value) {
		// Zero of any scale gives "0". Other values drop trailing zeros and use plain notation, so
		// 1.2500 gives "1.25" and 1E+3 gives "1000".
		return value.compareTo(BigDecimal.ZERO) == 0 ? "0" : value.stripTrailingZeros().toPlainString();
	}
}
