/*
 * Turns raw report parameter input into typed values and checks each one against what the current
 * user's roles allow. getTypedParameterValues first checks role access for each parameter. It then
 * types a supplied value through getTypedParameter or, when the name is absent, takes
 * getDefaultParameterValue, and keeps only non-null results. Primitive values are converted by
 * getTypedValue and matched against the list that getAllowedValues gets from the type's security
 * helper; a list input becomes a DataRange that one allowed range must contain. Object parameters
 * turn a positive id into an identifier and ask ObjectSecurity whether its query finds it, and
 * rights failures throw a Security UserException built by getSecurityMessage.
 */
package com.dravivo.webui.reporting.generation;

import com.google.common.collect.Lists;
import com.dravivo.basis.action.Context;
import com.dravivo.basis.component.InternalCore;
import com.dravivo.logging.ILogManager;
import com.dravivo.systemwideinterfaces.core.UserException;
import com.dravivo.webui.reporting.generation.parametersecurity.BooleanSecurity;
import com.dravivo.webui.reporting.generation.parametersecurity.DateTimeSecurity;
import com.dravivo.webui.reporting.generation.parametersecurity.EnumSecurity;
import com.dravivo.webui.reporting.generation.parametersecurity.NumericSecurity;
import com.dravivo.webui.reporting.generation.parametersecurity.ObjectSecurity;
import com.dravivo.webui.reporting.internal.DataRange;
import com.dravivo.webui.reporting.register.ParameterInfo;
import com.dravivo.webui.reporting.register.Report;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.math.NumberUtils;

/**
 * Keeps the collaborators for one report; a new security helper is created for each check, so no
 * rights state is shared between calls.
 */
public class SeriesParameterProcessor {

	private final Context context;
	private final Report report;
	private final InternalCore core;
	private final ILogManager logManager;
	
	public SeriesParameterProcessor(final Context context, final InternalCore core, final Report report, final ILogManager logManager){
		this.context = context;
		this.report = report;
		this.core = core;
		this.logManager = logManager;
	}
	
	/**
	 * Returns null when parameterInfos is null or empty, otherwise a map keyed by parameter name.
	 * In that case parameterValues must be non-null, because containsKey is called on it. A
	 * parameter whose typed or default value is null is left out, for example an absent primitive
	 * parameter that the user may leave empty.
	 */
	public Map<String, ParameterValueInstance> getTypedParameterValues(final Collection<ParameterInfo> parameterInfos,
			final Map<String, ? extends Object> parameterValues) throws UserException {
		if (parameterInfos != null && parameterInfos.size() != 0) {
			final Map<String, ParameterValueInstance> typedParameterValues = new HashMap<String, ParameterValueInstance>();
			final Set<String> userRoleNames = context.getSession().getUserRolesNames();
			for (final ParameterInfo parameterInfo : parameterInfos) {
				// Role access is checked before the value is looked at, so a denied parameter
				// fails even when no value was passed.
				if (!parameterInfo.hasUserRoleAccess(userRoleNames)) {
					throw new UserException(UserException.ExceptionCategory.Security,
							getSecurityMessage(parameterInfo.getName(), null));
				}
				Object parameterValue;
				final String parameterName = parameterInfo.getName();
				// containsKey is used so that an explicit null value still goes through typing and
				// checks; an object parameter's null takes the default (see getTypedParameter).
				if (parameterValues.containsKey(parameterName)) {
					final Object inputValue = parameterValues.get(parameterName);
					parameterValue = getTypedParameter(parameterInfo, inputValue);
				} else {
					parameterValue = getDefaultParameterValue(parameterInfo);
				}
				// A null result adds no entry; one example is the default of an object parameter
				// on which the user has full rights.
				if (parameterValue != null) {
					typedParameterValues.put(parameterName, new ParameterValueInstance(parameterInfo, parameterValue));
				}
			}
			return typedParameterValues;
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	private Object getTypedParameter(final ParameterInfo parameterInfo, final Object inputValue) {
		if (parameterInfo.getPrimitiveType() == null) {
			//Object parameter
			if (inputValue == null) {
				// No object given: the default, which keeps a user with limited rights to the allowed ids.
				return getDefaultParameterValue(parameterInfo);
			}
			final Set<String> userRoleNames = this.context.getSession().getUserRolesNames();
			Object parameterValue = inputValue;
			final String metaObjectName = parameterInfo.getMetaObjectName();
			// Without a meta object name the input is returned as given.
			if (metaObjectName != null) {
				//Object parameter
				long id = 0;
				// Only a Number or a numeric String yields an id; otherwise id stays 0, and ids of
				// zero or below are returned as given with no object check.
				if (parameterValue instanceof Number) {
					id = ((Number) parameterValue).longValue();
				} else if (parameterValue instanceof String) {
					final String possibleIdString = (String) parameterValue;
					if (NumberUtils.isNumber(possibleIdString)) {
						id = Long.parseLong(possibleIdString);
					}
				}
				if (id > 0) {
					// The value is replaced by the identifier before the check, so a denial
					// message shows the identifier's string form.
					parameterValue = this.core.createDravivoIdentifier(id);
					final ObjectSecurity objectSecurity = new ObjectSecurity(this.context, this.core, parameterInfo, userRoleNames, this.report, this.logManager);
					if (!objectSecurity.hasRightOnParameter(id)) {
						throw new UserException(UserException.ExceptionCategory.Security,
								getSecurityMessage(parameterInfo.getName(), String.valueOf(parameterValue)));
					}
				}
			}
			return parameterValue;
		}
		// A List input is read as a [begin, end] range rather than as a single value.
		if (inputValue instanceof List) {
			return getTypedListParameter(parameterInfo, (List<Object>) inputValue);
		}
		final Object typedParameterValue = getTypedValue(parameterInfo, inputValue);
		// Filtering runs on the typed value, so a numeric string is compared as a BigDecimal
		// against the allowed ranges.
		filterTypedPrimitiveParameter(parameterInfo, typedParameterValue);
		return typedParameterValue;
	}

	/**
	 * A null or empty allowed list denies every value, for example an Enum parameter where the
	 * user may see no enum value, or a type that getAllowedValues maps to null. When the first
	 * entry is a DataRange, the value must fall inside any one range; otherwise it must equal a
	 * list entry.
	 */
	private void filterTypedPrimitiveParameter(final ParameterInfo parameterInfo, final Object typedParameterValue) {
		final List<?> allowedValues = getAllowedValues(parameterInfo);
		if (allowedValues == null || allowedValues.size() == 0) {
			throw new UserException(UserException.ExceptionCategory.Security,
					getSecurityMessage(parameterInfo.getName(), String.valueOf(typedParameterValue)));
		}
		// Only the first entry's class is tested; getAllowedValues returns a list of a single kind
		// for each type.
		if (allowedValues.get(0) instanceof DataRange) {
			boolean foundRangeInList = false;
			for (final Object allowedValue : allowedValues) {
				final DataRange range = (DataRange) allowedValue;
				if (range.contains(typedParameterValue)) {
					foundRangeInList = true;
					break;
				}
			}
			if (foundRangeInList) {
				return;
			} else {
				throw new UserException(UserException.ExceptionCategory.Security,
						getSecurityMessage(parameterInfo.getName(), String.valueOf(typedParameterValue)));
			}
		}
		if (!allowedValues.contains(typedParameterValue)) {
			throw new UserException(UserException.ExceptionCategory.Security,
					getSecurityMessage(parameterInfo.getName(), String.valueOf(typedParameterValue)));
		}
	}

	@SuppressWarnings("unchecked")
	private DataRange<?> getTypedListParameter(final ParameterInfo parameterInfo, final List<Object> rawList) {
		final DataRange dataRange = new DataRange(
				getTypedValue(parameterInfo, rawList.get(0)),
				getTypedValue(parameterInfo, rawList.get(1)));
		boolean foundRangeInList = false;
		final List<DataRange> possibleValues = (List<DataRange>) getAllowedValues(parameterInfo);
		for (final DataRange range : possibleValues) {
			if (range.contains((Object) dataRange)) {
				foundRangeInList = true;
				break;
			}
		}
		if (!foundRangeInList) {
			throw new UserException(UserException.ExceptionCategory.Security,
					getSecurityMessage(parameterInfo.getName(), null));
		}
		return dataRange;
	}


	/**
	 * For an object parameter, checkRights builds the constraint query. Without a right this
	 * throws; with full rights it returns null, so no filter applies; otherwise it returns the id
	 * request. For a primitive parameter, a user with empty-value access gets null and other users
	 * get the whole allowed list as the value.
	 */
	private Object getDefaultParameterValue(final ParameterInfo parameterInfo) {
		final Set<String> userRoleNames = this.context.getSession().getUserRolesNames();
		if (parameterInfo.getPrimitiveType() == null) {
			//Object parameter
			final ObjectSecurity objectSecurity = new ObjectSecurity(this.context, this.core, parameterInfo, userRoleNames, this.report, this.logManager);
			objectSecurity.checkRights();
			if (!objectSecurity.hasRight()) {
				throw new UserException(UserException.ExceptionCategory.Security,
						getSecurityMessage(parameterInfo.getName(), null));
			}
			if (!objectSecurity.hasFullRight()) {
				Object request = objectSecurity.getObjectIdRequest();
				if (parameterInfo.hasEmptyValueUserRoleAccess(userRoleNames)) {
					// A user who may also pick the empty value gets a two-element list of the
					// request and null.
					request = Lists.newArrayList(new Object[] { request, null});
				}
				return request;
			}
			return null;
		}
		if (parameterInfo.hasEmptyValueUserRoleAccess(userRoleNames)) {
			return null;
		}
		return getAllowedValues(parameterInfo);
	}

	/**
	 * Converts by primitive type. For Boolean, a String becomes true only for "true", ignoring
	 * case. For DateTime, a String or Number becomes a Date from epoch milliseconds, so "0" gives
	 * the epoch start. Numeric types expect a String or null, so "12.50" gives BigDecimal 12.50.
	 * Other types and unmatched inputs are returned unchanged.
	 */
	private Object getTypedValue(final ParameterInfo parameterInfo, final Object inputValue) {
		switch (parameterInfo.getPrimitiveType()) {
		case Boolean:
			if (inputValue instanceof String) {
				return Boolean.parseBoolean((String) inputValue);
			}
			break;
		case DateTime:
			if (inputValue instanceof String) {
				return new Date(Long.parseLong((String) inputValue));
			} else if (inputValue instanceof Number) {
				return new Date(((Number) inputValue).longValue());
			}
			break;
		case Decimal:
		case Float:
		case Integer:
			final String numericValueString = (String) inputValue;
			return numericValueString == null ? null : new BigDecimal(numericValueString);
		default:
			break;
		}

		return inputValue;
	}

	/**
	 * The list holds DataRange entries for DateTime and numeric types and plain values for the other types. Any
	 * other primitive type gives null.
	 */
	private List<?> getAllowedValues(final ParameterInfo parameterInfo) {
		final Set<String> userRoleNames = this.context.getSession().getUserRolesNames();
		switch (parameterInfo.getPrimitiveType()) {
		case Boolean:
			return new BooleanSecurity(parameterInfo, userRoleNames).getPossibleBooleanValues();
		case DateTime:
			return new DateTimeSecurity(this.context, parameterInfo, userRoleNames, this.logManager).getPossibleDateTimeValues();
		case Decimal:
		case Float:
		case Integer:
			// Each [begin, end] pair becomes a range; the Long.MIN_VALUE and Long.MAX_VALUE markers leave that side open.
			final List<DataRange<BigDecimal>> numericRanges = new ArrayList<DataRange<BigDecimal>>();
			// Example: the pair [Long.MIN_VALUE, 100] gives DataRange(null, 100), which is open
			// below. The marker test uses longValue, so a bound such as 5.7 is kept as it is.
			for (final BigDecimal[] pair : new NumericSecurity(parameterInfo, userRoleNames).getPossibleNumericValues()) {
				numericRanges.add(new DataRange<BigDecimal>(pair[0].longValue() == Long.MIN_VALUE ? null : pair[0],
						pair[1].longValue() == Long.MAX_VALUE ? null : pair[1]));
			}
			return numericRanges;
		case Enum:
			return new EnumSecurity(this.context, this.core, parameterInfo, userRoleNames).getPossibleEnumKeys();
		default:
			return null;
		}
	}

	/**
	 * Appends the value only when it is non-null, giving for example "...access parameter Region
	 * with value 7".
	 */
	private String getSecurityMessage(final String parameterName, final String value) {
		final StringBuilder sb = new StringBuilder()
				.append("The report cannot be generated because the user does not have sufficient rights to access parameter ")
				.append(parameterName);
		if (value != null) {
			sb.append(" with value ").append(value);
		}
		return sb.toString();
	}

}
