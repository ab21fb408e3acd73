/*
 * Builds the per-column data for a report from raw request parameter values. Each parameter is
 * converted to its type and checked against the security intervals or allowed values of the user's
 * roles. A parameter with no value is replaced by the restriction those roles permit. The checked
 * values then feed either a named action, called through the core with positional arguments, or an
 * OQL text request with paging, parameters and aggregate rows. Each series column is read out in
 * series-definition order, its trailing aggregate rows are relabelled or reformatted, and its
 * values are turned into client-friendly forms before being packed into a SeriesDataResult.
 */
package com.dravivo.webui.reporting.generation;

import com.google.common.collect.Lists;
import com.dravivo.core.CoreException;
import com.dravivo.core.CoreRuntimeException;
import com.dravivo.core.component.ICore;
import com.dravivo.logging.ILogManager;
import com.dravivo.systemwideinterfaces.DravivoRuntimeException;
import com.dravivo.systemwideinterfaces.connectionbus.data.IDataColumnSchema;
import com.dravivo.systemwideinterfaces.connectionbus.data.IDataRow;
import com.dravivo.systemwideinterfaces.connectionbus.data.IDataTable;
import com.dravivo.systemwideinterfaces.connectionbus.data.IDataTableSchema;
import com.dravivo.systemwideinterfaces.connectionbus.requests.AggregateFunction;
import com.dravivo.systemwideinterfaces.connectionbus.requests.IParameterMap;
import com.dravivo.systemwideinterfaces.connectionbus.requests.IRetrievalSchema;
import com.dravivo.systemwideinterfaces.connectionbus.requests.types.IGetRequest;
import com.dravivo.systemwideinterfaces.connectionbus.requests.types.IOQLTextGetRequest;
import com.dravivo.systemwideinterfaces.core.IContext;
import com.dravivo.systemwideinterfaces.core.IDravivoIdentifier;
import com.dravivo.systemwideinterfaces.core.UserException;
import com.dravivo.systemwideinterfaces.core.UserException.ExceptionCategory;
import com.dravivo.systemwideinterfaces.core.meta.IMetaPrimitive;
import com.dravivo.systemwideinterfaces.core.meta.IMetaPrimitive.PrimitiveType;
import com.dravivo.util.timezone.TimeZoneUtil;
import com.dravivo.webui.reporting.ColumnType;
import com.dravivo.webui.reporting.DataSetResult;
import com.dravivo.webui.reporting.DateTimeFormat;
import com.dravivo.webui.reporting.generation.parametersecurity.BooleanSecurity;
import com.dravivo.webui.reporting.generation.parametersecurity.DateTimeSecurity;
import com.dravivo.webui.reporting.generation.parametersecurity.EnumSecurity;
import com.dravivo.webui.reporting.generation.parametersecurity.NumericSecurity;
import com.dravivo.webui.reporting.generation.parametersecurity.ObjectSecurity;
import com.dravivo.webui.reporting.internal.DateRange;
import com.dravivo.webui.reporting.internal.DoubleRange;
import com.dravivo.webui.reporting.internal.LongRange;
import com.dravivo.webui.reporting.register.AggregateAction;
import com.dravivo.webui.reporting.register.AggregateAction.AggregateFunctionType;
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
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.math.NumberUtils;

/**
 * One instance serves a single request: it holds the caller's context, report and paging window,
 * and most of its methods read these fields rather than taking them as arguments.
 */
public class SeriesDataGenerator {
	
	/**
	 * Supplies the locale, time zone and session roles, and is passed to every core call.
	 */
	private final IContext context;
	private final Report report;
	/**
	 * Zero-based first row requested; an action receives it only when positive, and an OQL request
	 * uses it only when limit is positive.
	 */
	private final int offset;
	/**
	 * Page size; zero or less means no paging, so no offset is applied and no total count is
	 * requested from OQL, and an action receives null for it.
	 */
	private final int limit;
	private final ICore core;
	/**
	 * Ten significant digits, used to round float values and averages of integer columns; for
	 * example 2/3 becomes 0.6666666667.
	 */
	private static final MathContext mathContext = new MathContext(10);
	private final ILogManager logManager;

	private SeriesDataGenerator(final IContext context, final ICore core, final Report report, final int offset, final int limit, ILogManager logManager) {
		this.context = context;
		this.report = report;
		this.offset = offset;
		this.limit = limit;
		this.core = core;
		this.logManager = logManager;
	}

	/**
	 * Builds a generator for this one call, with the given paging window, and runs it over the raw
	 * parameter values, which are keyed by parameter name.
	 */
	public static SeriesDataResult getSeriesDataList(IContext context, ICore core, Report report, Map<String, ? extends Object> parameterValues, int offset, int limit, ILogManager logManager) throws CoreException, UserException {
		SeriesDataGenerator dataHandler = new SeriesDataGenerator(context, core, report, offset, limit, logManager);
		return dataHandler.getSeriesDataList(parameterValues);
	}

	/**
	 * Runs three stages in order: typing and security-checking the parameters, fetching the data
	 * set, then post-processing each series column. Column types are looked up by the series
	 * index, which works because both data paths add exactly one column type per series
	 * definition, in that same order.
	 */
	public SeriesDataResult getSeriesDataList(Map<String, ? extends Object> parameterValues) throws CoreException, UserException {
		
		List<SeriesDefinition> seriesDefinitions = report.getSeriesDefinitions();
		Collection<ParameterInfo> inputParams = report.getInputParameters();
		Map<String, ParameterValueInstance> typedParameterValues = getTypedParameterValues(inputParams, parameterValues);
		DataSetResult seriesValues = getSeriesValues(context, seriesDefinitions, typedParameterValues, inputParams);

		List<Object> intervals = null;
		ColumnType intervalColumnType = null;
		List<Integer> aggregateRows = null;
		List<Object> seriesList = new ArrayList<>();
		// The index i is shared by the series definitions, the column types and the aggregate
		// per-column flags, so all three must stay in the same order.
		for (int i = 0; i != seriesDefinitions.size(); i++) {
			SeriesDefinition seriesDefinition = seriesDefinitions.get(i);

			List<Object> seriesRawValues = seriesValues.getData(seriesDefinition.getColumnName());
			// The copy lets the in-place edits below leave the data set's own list untouched; a
			// column with no data becomes an empty series.
			List<Object> clientSeries = seriesRawValues == null ? new ArrayList<>(0) : new ArrayList<>(seriesRawValues);
			
			List<ColumnType> columnTypes = seriesValues.getColumnTypes();
			ColumnType cType = columnTypes != null ? columnTypes.get(i) : null;

			// Aggregate handling runs before formatting. Formatting only rewrites Number entries,
			// so the caption strings placed in column 0 and the COUNT values turned into strings
			// are left as they are.
			if (report.getAggregateActions() != null && report.getAggregateActions().size() > 0) {
				// The list of aggregate row positions is created at the first column only; column
				// 0 fills it, and later columns reuse the same trailing positions.
				if (i == 0)
					aggregateRows = new ArrayList<>(report.getAggregateActions().size());
				handleAggregatesBeforeSendingToClient(clientSeries, i, cType, aggregateRows);
			}

			if (cType != null) {
				handleValueFormattingBeforeSendingToClient(clientSeries, cType);
			}

			// If more than one series is descriptive, the last one becomes the interval labels;
			// with none, the interval labels stay null.
			if (seriesDefinition.isDescriptive()) {
				intervals = clientSeries;
				intervalColumnType = cType;
			} else {
				seriesList.add(clientSeries);
			}
		}
		
		SeriesDataResult result = new SeriesDataResult(seriesList);
		result.setIntervalDescriptives(intervals);
		result.setAggregateRows(aggregateRows);
		result.setTotalResultCount(seriesValues.getTotalResultCount());
		// An empty list is sent instead of null when the data set carries no column types.
		List<ColumnType> seriesColumnTypeList = seriesValues.getColumnTypes() != null ? seriesValues.getColumnTypes() : new ArrayList<>();
		result.setSeriesColumns(seriesColumnTypeList);
		result.setIntervalColumn(intervalColumnType);
		return result;
	}

	/**
	 * Rewrites values in place according to the column's primitive type. Entries that are not
	 * Numbers, such as nulls, captions and strings, are left unchanged, and types not listed below
	 * pass through untouched.
	 */
	private void handleValueFormattingBeforeSendingToClient(List<Object> clientSeries, ColumnType cType) {
		if (cType.getPrimitiveType() == null) {
			return;
		}

		switch (cType.getPrimitiveType()) {
		case DateTime:
			// Only the named-month and named-weekday formats need a conversion; a missing or
			// default format keeps the raw values.
			if (cType.getColumnFormat() == null || cType.getColumnFormat() == DateTimeFormat.DEFAULT) {
				break;
			}

			// Numeric month or weekday values are turned into dates, so the client can display them by name.
			Object firstNotNullValue = getFirstNotNullValue(clientSeries);
			// Only the first non-null value decides; if it is already a Date, the whole column is
			// left as it is.
			if (firstNotNullValue instanceof Number) {
				// One Calendar is reused for all items, and only the month or weekday field is set
				// each time. The other fields keep the current date and time (for months, the day is 1).
				Calendar cal = Calendar.getInstance(core.getLocale(context));
				// The calendar is moved to the user's time zone so the produced dates display in
				// that zone.
				TimeZoneUtil.setLocalizedTimeZone(cal, context);

				if (DateTimeFormat.MONTH_NAME.equals(cType.getColumnFormat())) {
					// Day 1 is in every month, so a month set below keeps its name.
					cal.set(Calendar.DAY_OF_MONTH, 1);
					for (int i = 0; i < clientSeries.size(); i++) {
						Object item = clientSeries.get(i);
						if (item instanceof Number) {
							int monthValue = ((Number) item).intValue();
							// Months are given as 1 to 12, while Calendar months start at 0.
							cal.set(Calendar.MONTH, monthValue - 1);
							// getTime returns a new Date each time, so later set calls do not
							// change dates already stored. For example, 3 becomes the first of
							// March in the current year, at the current time of day.
							clientSeries.set(i, cal.getTime());
						}
					}
				} else if (DateTimeFormat.WEEKDAY_NAME.equals(cType.getColumnFormat())) {
					for (int i = 0; i < clientSeries.size(); i++) {
						Object item = clientSeries.get(i);
						if (item instanceof Number) {
							int weekItemValue = ((Number) item).intValue(); // SUNDAY has value 1.
							// The weekday is resolved within the week the calendar currently
							// holds, as the locale defines weeks; for example, 2 gives the Monday
							// of that week.
							cal.set(Calendar.DAY_OF_WEEK, weekItemValue);
							clientSeries.set(i, cal.getTime());
						}
					}
				}
			}
			break;
		case Float:
			for (int i = 0; i < clientSeries.size(); i++) {
				Object item = clientSeries.get(i);
				if (item instanceof Number) {
					double value = ((Number) item).doubleValue();
					// new BigDecimal(double) keeps the exact binary value, so 0.1 is first seen as
					// 0.1000000000000000055…; rounding to ten digits and stripping zeros yields
					// 0.1, and 3.0 yields 3.
					BigDecimal bd = (new BigDecimal(value)).round(mathContext);
					clientSeries.set(i, bd.stripTrailingZeros());
				}
			}
			break;
		case Currency:
			// Place currency in the data series.
			NumberFormat currencyFormat = NumberFormat.getNumberInstance(core.getLocale(context));
			currencyFormat.setMaximumFractionDigits(2);
			currencyFormat.setMinimumFractionDigits(2);
			currencyFormat.setGroupingUsed(false);

			for (int i = 0; i < clientSeries.size(); i++) {
				Object item = clientSeries.get(i);
				if (item instanceof Number) {
					double value = ((Number) item).doubleValue();
					clientSeries.set(i, currencyFormat.format(value));
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * The last N rows of each column are aggregate rows, where N is the number of aggregate
	 * actions, in action order. Column index 0 is always treated as the label column, whatever its
	 * descriptive flag says. It receives the action captions and records the row positions, while
	 * other columns are nulled where an action does not apply or reformatted for AVERAGE and
	 * COUNT.
	 */
	private void handleAggregatesBeforeSendingToClient(List<Object> clientSeries, int index, ColumnType cType, List<Integer> aggregateRows) throws CoreException {
		// For example, 2 actions and only 1 row fail here before any row is touched.
		if (clientSeries.size() < report.getAggregateActions().size()) {
			throw new CoreException("There must be " + report.getAggregateActions().size() + " aggregate row(s), but there are only " + clientSeries.size() + " rows to use for them.");
		}
		// The last rows are meant for the aggregates.
		int startIndex = clientSeries.size() - report.getAggregateActions().size();

		// Handle the descriptive column first, and replace the last rows with the description of the aggregate actions.
		if (index == 0) {
			// With 10 rows and 2 actions, startIndex is 8: rows 8 and 9 get the captions of
			// actions 0 and 1, and aggregateRows becomes [8, 9].
			int actionIndex = 0;
			for (int i = startIndex, c = clientSeries.size(); i < c; i++) {
				// We swap out the last X rows with the aggregate descriptive row, depending on the amount of aggregate actions.
				final AggregateAction aggregateAction = report.getAggregateActions().get(actionIndex++);
				// String.valueOf turns a null caption key into the text "null" instead of failing.
				final String captionKey = String.valueOf(aggregateAction.getI18NCaptionKey());
				clientSeries.set(i, core.getInternationalizedString(context, captionKey, new Object[0]));
				aggregateRows.add(i);
			}
		} else {
			for (int actionIndex = 0; actionIndex < report.getAggregateActions().size(); actionIndex++) {
				// Format the aggregate values of this column.
				final AggregateAction aggregateAction = report.getAggregateActions().get(actionIndex);
				// The per-column flags are indexed by series position, so the list needs an entry
				// for every series, and each entry is unboxed to a boolean.
				final boolean applicable = aggregateAction.getApplicablePerColumn().get(index);
				if (applicable) {
					final AggregateFunctionType aggregateFunctionType = aggregateAction.getAggregateFunctionType();
					if (aggregateFunctionType != null) {
						switch (aggregateFunctionType) {
						case AVERAGE:
							// Format AVERAGE value for integers.
							if (cType != null && PrimitiveType.Integer.equals(cType.getPrimitiveType())) {
								Object item = clientSeries.get(startIndex + actionIndex);
								if (item != null) {
									double value = ((Number) item).doubleValue();
									BigDecimal bd = (new BigDecimal(value)).round(mathContext);
									clientSeries.set(startIndex + actionIndex, bd.stripTrailingZeros());
								}
							}
							break;
						case COUNT:
							// Override long type of the value for client-serialization.
							Object item = clientSeries.get(startIndex + actionIndex);
							if (item != null) {
								clientSeries.set(startIndex + actionIndex, item.toString());
							}
							break;
						default:
							// Unaffected
							break;
						}
					}
				} else {
					// Aggregate action not applicable to this column.
					clientSeries.set(startIndex + actionIndex, null);
				}
			}
		}
	}

	/**
	 * Returns the first non-null entry, or null for a null list, an empty list or a list that
	 * holds only nulls.
	 */
	private Object getFirstNotNullValue(List<Object> seriesValues) {
		Object firstNotNullValue = null;
		if (seriesValues != null) {
			for (int i = 0; i < seriesValues.size(); i++) {
				final Object seriesValue = seriesValues.get(i);
				if (seriesValue != null) {
					firstNotNullValue = seriesValue;
					break;
				}
			}
		}

		return firstNotNullValue;
	}

	/**
	 * Returns null when the report has no input parameters; otherwise the map is keyed by
	 * parameter name. Each parameter must first pass the role check. Given values are then typed
	 * and validated, and missing values are replaced by what the roles allow. Any failed check
	 * throws a security UserException, which stops the whole report.
	 */
	private Map<String, ParameterValueInstance> getTypedParameterValues(Collection<ParameterInfo> params, Map<String, ? extends Object> parameterValues) throws UserException {
		Map<String, ParameterValueInstance> typedParameterValues = null;
		if (params != null && params.size() != 0) {
			typedParameterValues = new HashMap<>(params.size());
			
			// The role names are read once and then passed to every security helper below.
			final Set<String> userRolesNames = context.getSession().getUserRolesNames();
			
			for (ParameterInfo paramInfo : params) {
				if (!paramInfo.hasUserRoleAccess(userRolesNames)) {
					throw new UserException(ExceptionCategory.Security, getSecurityMessage(paramInfo.getName(), null));
				}
				
				Object parameterValue = null;
				// containsKey is used rather than checking get for null, so an explicitly sent
				// null still counts as a given value and goes through the checks below.
				if (parameterValues.containsKey(paramInfo.getName())) {
					Object inputValue = parameterValues.get(paramInfo.getName());
					
					// Without a primitive type the raw value is kept as sent, unless the parameter
					// refers to a meta object.
					if (paramInfo.getPrimitiveType() == null) {
						parameterValue = inputValue;
						if (paramInfo.getMetaObjectName() != null) {
							//we have an object param, which only takes a single object id
							parameterValue = null;
							// The id stays 0 for input that is neither numeric nor a numeric
							// string, and a non-positive id leaves the stored value null.
							long id = 0;
							if (inputValue instanceof Number) {
								id = ((Number) inputValue).longValue();
							} else if (inputValue instanceof String) {
								String strVal = (String) inputValue;
								if (NumberUtils.isNumber(strVal)) {
									id = Long.parseLong(strVal);
								}
							}
							// A positive id becomes an identifier, and the user's right on that
							// specific object is checked.
							if (id > 0) {
								parameterValue = core.createDravivoIdentifier(id);
								ObjectSecurity objectSecurity = new ObjectSecurity(context, core, paramInfo, userRolesNames, report, logManager);
								if (!objectSecurity.hasRightOnParameter(id)) {
									throw new UserException(ExceptionCategory.Security, getSecurityMessage(paramInfo.getName(), String.valueOf(parameterValue)));
								}
							}
						}
					} else {
						// A List input is a range whose first two entries are the lower and upper
						// bounds.
						if (inputValue instanceof List) {
							// Input value is a range of values.
							List<?> inputValueRange = (List<?>) inputValue;

							// Select the correct range.
							Object[] typedValues = null;
							List<?> securityIntervals = null;
							// Each range type pairs a typed array with the role intervals for that
							// type; any other type cannot be a range and throws.
							switch (paramInfo.getPrimitiveType()) {
							case DateTime:
								typedValues = new Date[inputValueRange.size()];
								securityIntervals = new DateTimeSecurity(context, paramInfo, userRolesNames, logManager).getPossibleDateTimeValues();
								break;
							case Float:
								typedValues = new Double[inputValueRange.size()];
								securityIntervals = new NumericSecurity(paramInfo, userRolesNames).getPossibleNumericValues();
								break;
							case Integer:
								typedValues = new Long[inputValueRange.size()];
								securityIntervals = new NumericSecurity(paramInfo, userRolesNames).getPossibleNumericValues();
								break;
							default:
								throw new DravivoRuntimeException("Unknown report parameter.");
							}
							// Each bound goes through getTypedValue, so on an Integer parameter
							// "Infinity" strings and infinite doubles become the Long extremes.
							for (int i = 0; i < inputValueRange.size(); i++) {
								typedValues[i] = getTypedValue(paramInfo, inputValueRange.get(i));
							}

							// Only the first two converted entries are used as bounds.
							Object lowerInputRange = typedValues[0];
							Object upperInputRange = typedValues[1];
							final boolean isFloatParameter = IMetaPrimitive.PrimitiveType.Float.equals(paramInfo.getPrimitiveType());

							List<Object[]> newInputParamIntervals = null; // We build a union of these on the lower and upper range.

							boolean intersected = false;
							// Each allowed interval is clipped against the input range, and a null
							// bound on either side means that side is unbounded. The clipped
							// pieces are collected, unless one interval contains the whole input
							// range.
							for (Comparable<?>[] securityInterval : (List<Comparable<?>[]>) securityIntervals) {
								@SuppressWarnings("unchecked")
								Comparable<Object> restrictedLowerBound = (Comparable<Object>) securityInterval[0];
								@SuppressWarnings("unchecked")
								Comparable<Object> restrictedHigherBound = (Comparable<Object>) securityInterval[1];

								// Numeric bounds become BigDecimal so they compare with the
								// numeric security bounds, and infinite doubles map to the Long
								// extremes because BigDecimal cannot hold infinity. After the
								// first pass the bounds are already BigDecimal, so they are
								// converted only once; Date bounds are left as they are.
								if (lowerInputRange instanceof Double) {
									if (((Double) lowerInputRange).doubleValue() == Double.NEGATIVE_INFINITY) {
										lowerInputRange = BigDecimal.valueOf(Long.MIN_VALUE);
									} else {
										lowerInputRange = new BigDecimal(((Double) lowerInputRange).doubleValue());
									}
								} else if (lowerInputRange instanceof Long) {
									lowerInputRange = BigDecimal.valueOf(((Long) lowerInputRange).longValue());
								}

								if (upperInputRange instanceof Double) {
									if (((Double) upperInputRange).doubleValue() == Double.POSITIVE_INFINITY) {
										upperInputRange = BigDecimal.valueOf(Long.MAX_VALUE);
									} else {
										upperInputRange = new BigDecimal(((Double) upperInputRange).doubleValue());
									}
								} else if (upperInputRange instanceof Long) {
									upperInputRange = BigDecimal.valueOf(((Long) upperInputRange).longValue());
								}

								// Skips an interval that ends below the input's lower bound.
								if (restrictedHigherBound != null && lowerInputRange != null && restrictedHigherBound.compareTo(lowerInputRange) < 0) {
									// The input-lower range is bigger than the second bound.
									continue;
								}

								Object actualLowerRange = null;

								// The larger of the two lower bounds is kept.
								if (restrictedLowerBound == null) {
									actualLowerRange = lowerInputRange;
								} else {
									// The lower bound has a value. Now see which to pick.
									if (lowerInputRange == null) {
										// An open lower end of the input cannot be clipped to a
										// bounded interval here, so that interval is skipped.
										continue;
									}
									if (restrictedLowerBound.compareTo(lowerInputRange) <= 0) {
										actualLowerRange = lowerInputRange;
									} else {
										actualLowerRange = restrictedLowerBound;
									}
								}

								// Skips an interval that starts above the input's upper bound.
								if (restrictedLowerBound != null && upperInputRange != null && restrictedLowerBound.compareTo(upperInputRange) > 0) {
									// The input-higher range is smaller than the first bound.
									continue;
								}

								Object actualHigherRange = null;

								if (restrictedHigherBound == null) {
									actualHigherRange = upperInputRange;
								} else {
									// The higher bound has a value. Now see which to pick.
									if (upperInputRange == null) {
										continue;
									}
									// The smaller of the two upper bounds is kept.
									if (restrictedHigherBound.compareTo(upperInputRange) >= 0) {
										actualHigherRange = upperInputRange;
									} else {
										actualHigherRange = restrictedHigherBound;
									}
								}

								// Records that at least one allowed interval overlaps the input.
								intersected = true;

								// Any pieces gathered from earlier intervals are dropped, so an
								// input range that lies fully inside one interval passes through
								// unclipped.
								if (ObjectUtils.equals(lowerInputRange, actualLowerRange) && ObjectUtils.equals(upperInputRange, actualHigherRange)) {
									// The entire input range is contained by the current allowed range, so we accept this entire range.
									// We can break here directly and we don't need to use union here.
									newInputParamIntervals = null;
									break;
								}

								if (newInputParamIntervals == null) {
									newInputParamIntervals = new ArrayList<>();
								}

								if (isFloatParameter) {
									// Convert the extreme long values back to infinity.
									if (((BigDecimal) actualLowerRange).longValue() == Long.MIN_VALUE) {
										actualLowerRange = Double.NEGATIVE_INFINITY;
									}
									if (((BigDecimal) actualHigherRange).longValue() == Long.MAX_VALUE) {
										actualHigherRange = Double.POSITIVE_INFINITY;
									}
								}

								// For example, input [0, 100] with allowed intervals [10, 50] and
								// [60, 200] yields the pieces [10, 50] and [60, 100].
								newInputParamIntervals.add(new Object[] { actualLowerRange, actualHigherRange });
							}

							if (!intersected) {
								// User does not have access to any of the portions the input range contains.
								throw new UserException(ExceptionCategory.Security, getSecurityMessage(paramInfo.getName(), null));
							}

							// The stored value is either the list of clipped pairs or the original
							// typed array. On the OQL path an array becomes a range, a one-pair
							// list becomes a range and a longer list becomes a collection.
							if (newInputParamIntervals != null) {
								// There wasn't a complete match, so we use the previous new union.
								parameterValue = newInputParamIntervals;
							} else {
								// The input range lies entirely within an allowed interval.
								parameterValue = typedValues;
							}
						} else {
							// Check if parameter value is within permitted interval.
							parameterValue = getTypedValue(paramInfo, inputValue);
							// Numeric and date types fetch their allowed intervals; any other type
							// leaves this null and falls through to the allowed-values check
							// below.
							List<?> intervalPairs = null;

							switch (paramInfo.getPrimitiveType()) {
							case DateTime:
								intervalPairs = new DateTimeSecurity(context, paramInfo, userRolesNames, logManager).getPossibleDateTimeValues();
								break;
							case Float:
								intervalPairs = new NumericSecurity(paramInfo, userRolesNames).getPossibleNumericValues();
								break;
							case Integer:
								intervalPairs = new NumericSecurity(paramInfo, userRolesNames).getPossibleNumericValues();
								break;
							default:
								break;
							}
							
							if (intervalPairs != null) {
								// An empty interval list means no value is allowed at all.
								if (intervalPairs.size() == 0) {
									// The user has no permitted intervals for this parameter.
									throw new UserException(ExceptionCategory.Security, getSecurityMessage(paramInfo.getName(), null));
								} else {
									boolean rangeMatches = false;
									
									BigDecimal bd = null;
									// This is the same BigDecimal conversion as on the range path,
									// so a single value compares against the same types as the
									// interval bounds.
									if (parameterValue instanceof Double) {
										double parameterDoubleValue = ((Double) parameterValue).doubleValue();
										if (parameterDoubleValue == Double.NEGATIVE_INFINITY) {
											bd = BigDecimal.valueOf(Long.MIN_VALUE);
										} else if (parameterDoubleValue == Double.POSITIVE_INFINITY) {
											bd = BigDecimal.valueOf(Long.MAX_VALUE);
										} else {
											bd = new BigDecimal(parameterDoubleValue);
										}
									} else if (parameterValue instanceof Long) {
										bd = BigDecimal.valueOf(((Long) parameterValue).longValue());
									}

									// Values that are not numbers, such as Dates, are compared as
									// they are.
									Object parameterPossieBigValue = bd != null ? bd : parameterValue;
									for (Comparable<?>[] securityInterval : (List<Comparable<?>[]>) (intervalPairs)) {
										@SuppressWarnings("unchecked")
										Comparable<Object> firstBound = (Comparable<Object>) securityInterval[0];
										@SuppressWarnings("unchecked")
										Comparable<Object> secondBound = (Comparable<Object>) securityInterval[1];

										// Intervals are half-open, lower bound inclusive and upper
										// bound exclusive: [10, 20) accepts 10 and 19.5 but
										// rejects 20.
										if (firstBound == null || firstBound.compareTo(parameterPossieBigValue) <= 0) {
											if (secondBound == null || secondBound.compareTo(parameterPossieBigValue) > 0) {
												rangeMatches = true;
												break;
											}
										}
									}
									
									if (!rangeMatches) {
										throw new UserException(ExceptionCategory.Security, getSecurityMessage(paramInfo.getName(), null));
									}
								}
							} else {
								// Parameter doesn't have a range.
								//
								// We still need to do a sanity-check (to prevent that the user can alter the client-side page and just
								// select any value from an enum/boolean parameter instance)
								//
								// XPath parameter instances are already validated in the section above.

								List<?> missingDropDownValues = null;
								// Only Enum and Boolean have a fixed list of allowed values here;
								// any other type keeps the typed value without a list check.
								switch (paramInfo.getPrimitiveType()) {
								case Enum:
									missingDropDownValues = new EnumSecurity(context, core, paramInfo, userRolesNames).getPossibleEnumKeys();
									break;
								case Boolean:
									missingDropDownValues = new BooleanSecurity(paramInfo, userRolesNames).getPossibleBooleanValues();
									break;
								default:
									break;
								}

								// An empty allowed list rejects every value. Otherwise the value
								// must be in the list by equals, which is why Boolean strings are
								// parsed by getTypedValue first.
								if (missingDropDownValues != null && (missingDropDownValues.size() == 0 || !missingDropDownValues.contains(parameterValue))) {
									// The chosen parameter input is not allowed.
									throw new UserException(ExceptionCategory.Security, getSecurityMessage(paramInfo.getName(), String.valueOf(parameterValue)));
								}
							}
						}
					}

					typedParameterValues.put(paramInfo.getName(), new ParameterValueInstance(paramInfo, parameterValue));
				} else {
					// No value given: restrict the parameter to the values the user may use.
					parameterValue = null;
					// With no value given, the parameter is restricted to what the user's roles
					// allow, or is left out when no restriction applies.
					PrimitiveType primitiveType = paramInfo.getPrimitiveType();
					if (primitiveType == null) {
						ObjectSecurity os = new ObjectSecurity(context, core, paramInfo, userRolesNames, report, logManager);
						// The rights are computed by checkRights before hasRight and hasFullRight
						// are read.
						os.checkRights();
						if (!os.hasRight()) {
							throw new UserException(ExceptionCategory.Security, getSecurityMessage(paramInfo.getName(), null));
						}
						// With full rights no restriction is needed.
						if (!os.hasFullRight()) {
							parameterValue = os.getObjectIdRequest();
							// With full rights the parameter gets no map entry, so OQL receives no
							// value for it and an action receives null. Otherwise the restriction
							// from ObjectSecurity is stored, and with empty-value access it
							// becomes a two-element list of that restriction and null.
							if (paramInfo.hasEmptyValueUserRoleAccess(userRolesNames)) {
								// Users with access to the empty value may also select null.
								parameterValue = Lists.newArrayList(parameterValue, null);
							}
							typedParameterValues.put(paramInfo.getName(), new ParameterValueInstance(paramInfo, parameterValue));
						}
					} else {
						List<?> intervalPairs = null;
						switch (paramInfo.getPrimitiveType()) {
						case DateTime:
							intervalPairs = new DateTimeSecurity(context, paramInfo, userRolesNames, logManager).getPossibleDateTimeValues();
							break;
						case Float:
							intervalPairs = new NumericSecurity(paramInfo, userRolesNames).getPossibleNumericValues();
							break;
						case Integer:
							// Only the Integer interval list is copied through compress; the other
							// lists are used as the security helpers return them.
							intervalPairs = compress(new NumericSecurity(paramInfo, userRolesNames).getPossibleNumericValues());
							break;
						case Enum:
							intervalPairs = new EnumSecurity(context, core, paramInfo, userRolesNames).getPossibleEnumKeys();
							break;
						case Boolean:
							intervalPairs = new BooleanSecurity(paramInfo, userRolesNames).getPossibleBooleanValues();
							break;
						default:
							break;
						}

						if (intervalPairs != null) {
							if (paramInfo.hasEmptyValueUserRoleAccess(userRolesNames)) {
								// Users with access to the empty value may also select null.
								intervalPairs = Lists.newArrayList(intervalPairs);
								// The copy made just above means the null goes into a new list,
								// not into the list returned by the security helper.
								intervalPairs.add(null);
							}
							// The stored list of intervals or allowed values reaches OQL as a
							// collection, or as one range when it holds exactly one pair; an
							// action receives null for it.
							typedParameterValues.put(paramInfo.getName(), new ParameterValueInstance(paramInfo, intervalPairs));
						}
					}
				}
			}
		}
		
		return typedParameterValues;
	}

	/**
	 * Copies the possible values into a new List.
	 */
	private List<? extends Comparable<?>[]> compress(List<? extends Comparable<?>[]> possibleValues) {
		// Makes a plain copy in the same order; nothing is merged.
		return new ArrayList<>(possibleValues);
	}

	/**
	 * Converts a raw value to the parameter's type; values that are already typed, or belong to
	 * other types, pass through. DateTime accepts epoch-millisecond numbers or numeric strings, so
	 * "0" becomes the start of 1970 UTC. Float accepts strings or any Number. Integer maps
	 * infinities to the Long extremes and leaves a Long unchanged.
	 */
	private Object getTypedValue(ParameterInfo paramInfo, Object inputValue) {
		Object returnValue = inputValue;
		switch (paramInfo.getPrimitiveType()) {
		case DateTime:
			if (returnValue instanceof String) {
				returnValue = Long.parseLong((String) returnValue);
				returnValue = new Date(((Long) returnValue).longValue());
			} else if (returnValue instanceof Number) {
				returnValue = new Date(((Number) returnValue).longValue());
			}
			break;
		case Float:
			if (returnValue instanceof String) {
				returnValue = Double.parseDouble((String) returnValue);
			} else if (returnValue instanceof Number) {
				returnValue = ((Number) returnValue).doubleValue();
			}
			break;
		case Integer:
			if (returnValue instanceof Integer) {
				returnValue = Long.valueOf((Integer) returnValue);
			} else if (returnValue instanceof String) {
				if ("-Infinity".equals(returnValue)) {
					returnValue = Long.MIN_VALUE;
				} else if ("Infinity".equals(returnValue)) {
					returnValue = Long.MAX_VALUE;
				} else {
					returnValue = Long.parseLong((String) returnValue);
				}
			} else if (returnValue instanceof Double) {
				if (((Double)returnValue).doubleValue() == Double.NEGATIVE_INFINITY) {
					returnValue = Long.MIN_VALUE;
				} else if (((Double)returnValue).doubleValue() == Double.POSITIVE_INFINITY) {
					returnValue = Long.MAX_VALUE;
				} else {
					// Finite doubles are truncated toward zero, so 2.9 gives 2 and -2.9 gives -2.
					returnValue = ((Double)returnValue).longValue();
				}
			} else if (returnValue instanceof Float) {
				if (((Float)returnValue).floatValue() == Float.NEGATIVE_INFINITY) {
					returnValue = Long.MIN_VALUE;
				} else if (((Float)returnValue).floatValue() == Float.POSITIVE_INFINITY) {
					returnValue = Long.MAX_VALUE;
				} else {
					returnValue = ((Float)returnValue).longValue();
				}
			}
			break;
		case Boolean:
			if (returnValue instanceof String) {
				// parseBoolean yields true only for "true", ignoring case; any other string gives
				// false.
				returnValue = Boolean.parseBoolean((String) returnValue);
			}
			break;
		default:
			break;
		}
		
		return returnValue;
	}

	/**
	 * An action query goes to a core action with positional arguments; any other query is run as
	 * OQL text.
	 */
	private DataSetResult getSeriesValues(IContext context, List<SeriesDefinition> seriesDefinitions, Map<String, ParameterValueInstance> typedParameterValues,
			Collection<ParameterInfo> inputParams) throws CoreException {
		DataSetResult seriesValues;
		OQLQuery oqlQuery = report.getOQLQuery();
		
		if (oqlQuery.isAction()) {
			seriesValues = getResultFromAction(context, seriesDefinitions, oqlQuery,
				typedParameterValues, inputParams);
		} else {
			seriesValues = getResultFromOQL(seriesDefinitions, oqlQuery, typedParameterValues);
		}
		
		return seriesValues;
	}

	/**
	 * Calls the action named "<module in lowercase>.datasets.<query name>" and then attaches the
	 * column types from the query definition.
	 */
	private DataSetResult getResultFromAction(IContext context, List<SeriesDefinition> seriesDefinitions, OQLQuery oqlQuery, Map<String, ParameterValueInstance> typedParameterValues,
			Collection<ParameterInfo> inputParams) throws CoreException {
		DataSetResult dataSetResult;
		// The layout is context, limit, offset, then one slot per input parameter in collection
		// order; two parameters give five slots.
		Object[] arguments = new Object[(inputParams != null ? inputParams.size() : 0) + 3];
		arguments[0] = context;
		// Non-positive paging values are passed as null.
		arguments[1] = (limit > 0) ? limit : null;
		arguments[2] = (offset > 0) ? offset : null;
		if (typedParameterValues != null) {
			if (inputParams != null) {
				convertParametersToActionParameters(context, typedParameterValues, inputParams, arguments);
			}
		} else {
			for (int i = 3; i < arguments.length; i++) {
				arguments[i] = null;
			}
		}
		
		// Locale.ENGLISH keeps the lowercasing independent of the default locale; module "Sales"
		// with query "Revenue" gives "sales.datasets.Revenue".
		String qualifiedActionName = oqlQuery.getModuleName().toLowerCase(Locale.ENGLISH) + ".datasets." + oqlQuery.getName();
		dataSetResult = (DataSetResult) core.execute(context, qualifiedActionName, arguments);
		for (SeriesDefinition sd : seriesDefinitions) {
			ColumnType columnType = oqlQuery.getColumnType(sd.getColumnName());
			// Column types come from the query definition, not from the returned data; a DateTime
			// column with a non-default series format gets a type built from that format.
			if (PrimitiveType.DateTime.equals(columnType.getPrimitiveType()) && sd.getFormat() != null && sd.getFormat() != DateTimeFormat.DEFAULT) {
				// Override date format in the columntype.
				columnType = new ColumnType(sd.getFormat());
			}
			// One type is added per series, in series order, which keeps the indexes in
			// getSeriesDataList aligned.
			dataSetResult.addColumnType(columnType);
		}
		
		return dataSetResult;
	}

	/**
	 * Fills slots from index 3 onward in the iteration order of inputParams, the same collection
	 * whose size set the array length.
	 */
	private void convertParametersToActionParameters(IContext context, Map<String, ParameterValueInstance> typedParameterValues, Collection<ParameterInfo> inputParams, Object[] arguments)
			throws CoreException {
		int i = 3;
		Object actionParameterValue;
		for (ParameterInfo param : inputParams) {
			ParameterValueInstance paramValueInstance = (ParameterValueInstance) typedParameterValues.get(param.getName());
			actionParameterValue = null;
			if (paramValueInstance != null) {
				Object paramValue = paramValueInstance.getValue();
				// A range parameter that holds a single value is wrapped into a range object built
				// from that one value.
				if (param.isRange()) {
					if (paramValue instanceof Date) {
						actionParameterValue = new DateRange((Date) paramValue);
					} else if (paramValue instanceof Integer) {
						actionParameterValue = new LongRange(Long.valueOf(((Integer) paramValue).intValue()));
					} else if (paramValue instanceof Long) {
						actionParameterValue = new LongRange((Long) paramValue);
					} else if (paramValue instanceof Number) {
						actionParameterValue = new DoubleRange(Double.valueOf(((Number) paramValue).doubleValue()));
					}
				}
				if (actionParameterValue == null) {
					// Arrays of bounds become range objects, and only their first two entries are
					// used.
					if (paramValue instanceof Date[]) {
						Date[] range = (Date[])paramValue;
						actionParameterValue = new DateRange(range[0], range[1]);						
					} else if (paramValue instanceof Integer[]) {
						Integer[] range = (Integer[])paramValue;
						actionParameterValue = new LongRange(Long.valueOf(range[0].longValue()), Long.valueOf(range[1].longValue()));
					} else if (paramValue instanceof Long[]) {
						Long[] range = ((Long[])paramValue);
						actionParameterValue =  new LongRange(range[0], range[1]);
					} else if (paramValue instanceof Number[]) {
						Number[] doubleRange = ((Number[])paramValue);
						actionParameterValue = new DoubleRange(Double.valueOf(doubleRange[0].doubleValue()), Double.valueOf(doubleRange[1].doubleValue()));
					}  else if (paramValue instanceof IDravivoIdentifier) {
						//converting to a IDravivoObject
						IDravivoIdentifier id = (IDravivoIdentifier) paramValue;
						// The identifier is resolved through the core into the value passed to the
						// action.
						actionParameterValue = core.retrieveId(context, id);
					} else if (paramValue instanceof List || paramValue instanceof IGetRequest) {
						actionParameterValue = null;
					} else {
						actionParameterValue = paramValue;
					}
				}
			} 
			// The slot index advances even for parameters without a value, so positions stay
			// aligned with inputParams.
			arguments[(i++)] = actionParameterValue;
		}
	}

	/**
	 * Builds one OQL text request carrying paging, parameters and aggregate rows, runs it, and
	 * turns the returned table into one series per definition.
	 */
	private DataSetResult getResultFromOQL(List<SeriesDefinition> seriesDefinitions, OQLQuery oqlQuery, Map<String, ParameterValueInstance> typedParameterValues)
			throws CoreException {
		
		String oql = oqlQuery.getText();
		IOQLTextGetRequest oqlTextGetRequest = core.createOQLTextGetRequest();
		oqlTextGetRequest.setQuery(oql);
		// Paging runs first and may already create the retrieval schema, which is reused below or
		// created if it is still missing.
		setPagingInOQLRequest(oqlTextGetRequest);
		setParameterValuesInOQLRequest(oqlTextGetRequest, typedParameterValues);
		IRetrievalSchema retrievalSchema = oqlTextGetRequest.getRetrievalSchema();
		if (retrievalSchema == null) {
			retrievalSchema = core.createRetrievalSchema();
			oqlTextGetRequest.setRetrievalSchema(retrievalSchema);
		}
		
		// We need to disable security here, because we already took care of the security in the input parameters.
		oqlTextGetRequest.setSecurityDisabled(true);
		
		// Apply aggregate rows. We use the fact the information comes in the correct ordinal order to set the correct aggregate functions for each interval.
		if (report.getAggregateActions() != null && report.getAggregateActions().size() > 0) {
			addAggregateDefinitions(retrievalSchema);
		}
		
		IDataTable data = core.retrieveOQLDataTable(context, oqlTextGetRequest);
		
		DataSetResult dataSetResult = new DataSetResult(new LinkedHashMap<String, List<Object>>());
		// The table's total row count is taken as is; OQL is asked to count rows only on a paged
		// first page.
		dataSetResult.setTotalResultCount(data.getTotalRowCount());
		// Each definition adds its values and exactly one column type, in definition order.
		for (SeriesDefinition sd : seriesDefinitions) {
			getSeriesDefinitionResultFromOQL(sd, data, dataSetResult);
		}
		return dataSetResult;
	}

	/**
	 * Adds one aggregate row definition per action, in action order. Each definition maps every
	 * applicable column name to that action's function, which gives the trailing rows that
	 * handleAggregatesBeforeSendingToClient later relabels.
	 */
	private void addAggregateDefinitions(IRetrievalSchema retrievalSchema) {
		final List<SeriesDefinition> allSeriesDefinitions = report.getSeriesDefinitions();
		for (AggregateAction action : report.getAggregateActions()) {
			AggregateFunction aggregateFunction = getAggregateFunction(action);
			final List<Boolean> applicablePerColumn = action.getApplicablePerColumn();
			final LinkedHashMap<String, AggregateFunction> aggregateRowDefinition = new LinkedHashMap<>();

			for (int i = 1; i < allSeriesDefinitions.size(); i++) {
				// Skip the descriptive column, since we don't want aggregates for it.

				final String columnName = allSeriesDefinitions.get(i).getColumnName();
				// A column name used by more than one series gets the function only once.
				if (applicablePerColumn.get(i) && !aggregateRowDefinition.containsKey(columnName)) {
					aggregateRowDefinition.put(columnName, aggregateFunction);
				}
			}

			retrievalSchema.addAggregateRowDefinition(aggregateRowDefinition);
		}
	}

	/**
	 * Translates the report's aggregate type into the request's aggregate function, one to one.
	 */
	public static AggregateFunction getAggregateFunction(AggregateAction action) {
		AggregateFunction aggregateFunction;
		switch (action.getAggregateFunctionType()) {
		case AVERAGE:
			aggregateFunction = AggregateFunction.AVG;
			break;
		case COUNT:
			aggregateFunction = AggregateFunction.COUNT;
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
			// Impossible situation.
			throw new CoreRuntimeException("Unknown report aggregate function: " + action.getAggregateFunctionType());
		}
		
		return aggregateFunction;
	}

	/**
	 * With a positive limit, offset 0 and limit 50 ask for rows 0 to 49 plus a total count, while
	 * offset 50 asks for rows 50 to 99 without a count.
	 */
	private void setPagingInOQLRequest(IOQLTextGetRequest oqlTextGetRequest) {
		if (limit > 0) {
			IRetrievalSchema retrievalSchema = oqlTextGetRequest.getRetrievalSchema();
			if (retrievalSchema == null) {
				retrievalSchema = core.createRetrievalSchema();
				oqlTextGetRequest.setRetrievalSchema(retrievalSchema);
			}
			// The total count is requested only for the first page.
			if (offset == 0)
				oqlTextGetRequest.setRetrieveCount(true);
			retrievalSchema.setOffset(offset);
			retrievalSchema.setAmount(limit);
		}
	}

	/**
	 * When there are no typed values, no parameter map is set on the request.
	 */
	private void setParameterValuesInOQLRequest(IOQLTextGetRequest oqlTextGetRequest, Map<String, ParameterValueInstance> typedParameterValues) {
		if (typedParameterValues != null) {
			IParameterMap parameterMap = oqlTextGetRequest.createParameterMap();
			
			for (ParameterValueInstance instance : typedParameterValues.values()) {
				Object parameterValue = instance.getValue();
				
				// A plain array is a range and must have exactly two entries.
				if (parameterValue instanceof Object[]) {
					addParameterToParameterMap(parameterMap, instance, (Object[])parameterValue);
				} else if (parameterValue instanceof List) {
					List<?> listParameterValue = (List<?>)parameterValue;
					// A one-element list holds either a single clipped pair, sent as a range, so
					// [[10, 50]] becomes 10 to 50, or a single allowed value, sent as a plain
					// value.
					if (listParameterValue.size() == 1) {
						Object elem = listParameterValue.get(0);
						if (elem instanceof Object[]) {
							addParameterToParameterMap(parameterMap, instance, (Object[])elem);
						} else {
							parameterMap.put(instance.getName(), listParameterValue.get(0));
						}
					} else {
						// Lists of any other size, empty ones included, are sent as collections.
						parameterMap.putCollection(instance.getName(), listParameterValue);
					}
				} else {
					parameterMap.put(instance.getName(), parameterValue);
				}
			}
			
			oqlTextGetRequest.setParameters(parameterMap);
		}
	}
	
	/**
	 * Only two-element arrays are valid ranges; any other length throws with the values listed,
	 * for example "Unknown report parameter 'p': [1, 2, 3]", or "{empty}" for none.
	 */
	private void addParameterToParameterMap(IParameterMap parameterMap, ParameterValueInstance instance, Object[] parameterValueList) {
		if (parameterValueList.length == 2) {
			parameterMap.putRange(instance.getName(), parameterValueList[0], parameterValueList[1]);
		} else {
			StringBuilder builder = new StringBuilder();
			builder.append("Unknown report parameter '");
			builder.append(instance.getName());
			builder.append("': [");
			if (parameterValueList.length == 0) {
				builder.append("{empty}");
			} else {
				builder.append(parameterValueList[0]);
				for (int i = 1; i < parameterValueList.length; i++) {
					builder.append(", ");
					builder.append(parameterValueList[i]);
				}
			}
			builder.append(']');
			throw new DravivoRuntimeException(builder.toString());
		}
	}
	
	/**
	 * @param sd
	 *            The SeriesDefinition object that describes the data
	 * @param data
	 *            The result of the OQL query
	 */
	private void getSeriesDefinitionResultFromOQL(SeriesDefinition sd, IDataTable data, DataSetResult dataSetResult) {
		// The column is looked up by the series' column name; if it is missing, the table schema
		// is logged and the report fails.
		String alias = sd.getColumnName();
		DateTimeFormat format = sd.getFormat();

		List<Object> resultSeries = new ArrayList<>();
		ColumnType columnType = null;

		IDataTableSchema ts = data.getSchema();
		IDataColumnSchema cs = ts.getColumnSchema(alias);
		if (cs == null) {
			logManager.getLogNode("Reporting").error("Report data column schema: " + ts);
			throw new CoreRuntimeException("This report hasn't configurated a column with name '" + alias + "' or the OQL result is invalid.");
		}
		IMetaPrimitive metaType = cs.getMetaPrimitive();
		PrimitiveType type = metaType == null ? null : metaType.getType();
		if (metaType != null) {
			columnType = new ColumnType(metaType);
		}
		// A configured non-default format wins when the column's type is DateTime or unknown;
		// otherwise the metadata type is used.
		if (format != null && (type == null || type.equals(PrimitiveType.DateTime)) && format != DateTimeFormat.DEFAULT) {
			// Apply the configured date format, so the client displays the right date format.
			columnType = new ColumnType(format);
		}
		
		// Values are read by column index from every row, so the series has one entry per returned
		// row, aggregate rows included.
		int pos = cs.getIndex();
		Iterator<IDataRow> itemIterator = data.iterator();
		while (itemIterator.hasNext()) {
			IDataRow item = itemIterator.next();
			Object valueObject = item.getValue(context, pos);
			resultSeries.add(valueObject);
			
			// Without a metadata type or format, the class of the first non-null value sets the
			// type. If every value is null, a null type is still added, which keeps the index
			// alignment.
			if (columnType == null && valueObject != null) {
				columnType =  new ColumnType(valueObject.getClass());
			}
		}
		
		dataSetResult.addColumnType(columnType);
		dataSetResult.setColumnValues(alias, resultSeries);
	}
	
	/**
	 * The value is appended to the message only when one is given.
	 */
	private String getSecurityMessage(String parameterName, String parameterValue) {
		StringBuilder errorMessageBuilder = new StringBuilder().append(
			"The report cannot be generated because the user does not have sufficient rights to access parameter ").append(parameterName);
		
		if (parameterValue != null) {
			errorMessageBuilder.append(" with value ").append(parameterValue);
		}
		
		return errorMessageBuilder.toString();
	}
}
