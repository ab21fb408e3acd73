/*
 * Builds the allowed date-time ranges for a DateTime report parameter, one DataRange for each of
 * its constraints that apply to the user's roles. ALWAYS, FUTURE and PAST give ranges that are
 * open on one or both ends around the current instant. Other modifiers choose the current, next or
 * last day, week, four-week period, month, quarter or year. Those periods count from midnight
 * today in the session's locale and time zone and end at the start of the following unit.
 * getPossibleDateTimeValuesAsList flattens the ranges into [begin, end] lists.
 */
package com.dravivo.webui.reporting.generation.parametersecurity;

import com.dravivo.basis.action.Context;
import com.dravivo.logging.ILogManager;
import com.dravivo.logging.ILogNode;
import com.dravivo.systemwideinterfaces.DravivoRuntimeException;
import com.dravivo.util.timezone.TimeZoneUtil;
import com.dravivo.webui.reporting.internal.DataRange;
import com.dravivo.webui.reporting.register.ParameterConstraint;
import com.dravivo.webui.reporting.register.ParameterDateTimeConstraint;
import com.dravivo.webui.reporting.register.ParameterInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Set;

public class DateTimeSecurity extends ParameterSecurity {

	private final Context context;
	private final ILogManager logManager;
	
	public DateTimeSecurity(final Context context, final ParameterInfo parameterInfo,final Set<String> userRoleNames, final ILogManager logManager) {
		super(parameterInfo, userRoleNames);
		this.context = context;
		this.logManager = logManager;
	}

	/**
	 * The list is empty when no constraint applies, and SeriesParameterProcessor treats that as
	 * denying every DateTime value.
	 */
	public List<DataRange<Date>> getPossibleDateTimeValues() {
		final ILogNode logReporting = this.logManager.getLogNode("Reporting");
		final List<DataRange<Date>> possibleValues = new ArrayList<DataRange<Date>>();
		for (final ParameterConstraint constraint : this.parameterInfo.getConstraints()) {
			if (constraint.shouldBeApplied(this.userRoleNames)) {
				if (constraint instanceof ParameterDateTimeConstraint) {
					possibleValues.add(getConstraintValues(logReporting, (ParameterDateTimeConstraint) constraint));
				} else {
					// An applying constraint of any other kind aborts with an unchecked exception.
					throw new DravivoRuntimeException("Invalid constraint for parameter type DateTime: " + constraint);
				}
			}
		}
		return possibleValues;
	}

	public List<List<Date>> getPossibleDateTimeValuesAsList() {
		final List<DataRange<Date>> values = this.getPossibleDateTimeValues();
		final List<List<Date>> listOfLists = new ArrayList<List<Date>>(values.size());
		// An open end stays null in the list.
		for (final DataRange<Date> value : values) {
			final List<Date> timeList = new ArrayList<Date>();
			timeList.add(value.getBegin());
			timeList.add(value.getEnd());
			listOfLists.add(timeList);
		}
		return listOfLists;
	}

	private DataRange<Date> getConstraintValues(final ILogNode logReporting, final ParameterDateTimeConstraint constraint) {
		DataRange<Date> dateTimeConstraintPeriod;

		switch (constraint.getModifier()) {
		case ALWAYS:
			dateTimeConstraintPeriod = new DataRange<Date>(null, null);
			break;
		case FUTURE:
			// FUTURE begins at the current instant, not at midnight.
			dateTimeConstraintPeriod = new DataRange<Date>(new Date(), null);
			break;
		case PAST:
			dateTimeConstraintPeriod = new DataRange<Date>(null, new Date());
			break;
		default:
			// Any modifier other than NEXT and LAST keeps 0 and so acts as THIS.
			int periodModifier = 0;
			switch (constraint.getModifier()) {
			case NEXT:
				periodModifier = 1;
				break;
			case THIS:
				periodModifier = 0;
				break;
			case LAST:
				periodModifier = -1;
				break;
			default:
				break;
			}
			switch (constraint.getLength()) {
			case DAY:
				dateTimeConstraintPeriod = getDayPeriod(periodModifier);
				break;
			case WEEK:
				dateTimeConstraintPeriod = getWeekPeriod(periodModifier);
				break;
			case PERIOD:	// TODO: PERIOD in a year?
				dateTimeConstraintPeriod = getPeriodPeriod(periodModifier);
				break;
			case MONTH:
				dateTimeConstraintPeriod = getMonthPeriod(periodModifier);
				break;
			case QUARTER:
				dateTimeConstraintPeriod = getQuarterPeriod(periodModifier);
				break;
			case YEAR:
				dateTimeConstraintPeriod = getYearPeriod(periodModifier);
				break;
			default:
				dateTimeConstraintPeriod = new DataRange<Date>(null, null);
				break;
			}
			// Only the computed periods are logged; ALWAYS, FUTURE and PAST skip this.
			if (logReporting.isDebugEnabled()) {
				logReporting.debug("Report date time constraint: ");
				logReporting.debug(dateTimeConstraintPeriod.getBegin());
				logReporting.debug(dateTimeConstraintPeriod.getEnd());
			}
		}
		return dateTimeConstraintPeriod;
	}

	/**
	 * Uses the session's locale, which fixes the first day of the week. It sets the localized time
	 * zone before zeroing the time fields, so midnight is the user's midnight. Each call reads the
	 * clock anew.
	 */
	private Calendar getCurrentCalendarBeginOfDay() {
		final Calendar calendar = Calendar
				.getInstance(this.context.getSession().getComponent().core().getLocale(this.context));
		TimeZoneUtil.setLocalizedTimeZone(calendar, this.context);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar;
	}

	private DataRange<Date> getDayPeriod(final int modifier) {
		final Calendar calendar = getCurrentCalendarBeginOfDay();
		// Example: modifier -1 gives a begin at yesterday 00:00 and an end at today 00:00; the end
		// is the next unit's start.
		calendar.add(Calendar.DAY_OF_YEAR, modifier);
		final Date begin = calendar.getTime();
		calendar.add(Calendar.DAY_OF_YEAR, 1);
		return new DataRange<Date>(begin, calendar.getTime());
	}

	private DataRange<Date> getWeekPeriod(final int modifier) {
		final Calendar calendar = getCurrentCalendarBeginOfDay();
		// Moves back to the locale's first day of the current week, for example from a Thursday to
		// that week's Monday when weeks start on Monday.
		calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
		calendar.add(Calendar.WEEK_OF_YEAR, modifier);
		final Date begin = calendar.getTime();
		calendar.add(Calendar.WEEK_OF_YEAR, 1);
		return new DataRange<Date>(begin, calendar.getTime());
	}

	private DataRange<Date> getPeriodPeriod(final int modifier) {
		final Calendar calendar = getCurrentCalendarBeginOfDay();
		calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
		// Weeks fall into blocks of four: week 10 gives ((10-1)/4)+1 = 3, whose first week is
		// (3-1)*4+1 = 9.
		final int quarter = ((calendar.get(Calendar.WEEK_OF_YEAR) - 1) / 4) + 1;
		// The week's own year: in late December the week may be week 1 of the next year.
		calendar.setWeekDate(calendar.getWeekYear(), ((quarter - 1) * 4) + 1, calendar.getFirstDayOfWeek());
		// Shifts by whole blocks; for example, modifier 1 from week 9 starts at week 13.
		calendar.add(Calendar.WEEK_OF_YEAR, modifier * 4);
		final Date begin = calendar.getTime();
		calendar.add(Calendar.WEEK_OF_YEAR, 4);
		return new DataRange<Date>(begin, calendar.getTime());
	}

	private DataRange<Date> getMonthPeriod(final int modifier) {
		final Calendar calendar = getCurrentCalendarBeginOfDay();
		// Going to day 1 first makes both begin and end month starts, whatever today's day is.
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.add(Calendar.MONTH, modifier);
		final Date begin = calendar.getTime();
		calendar.add(Calendar.MONTH, 1);
		return new DataRange<Date>(begin, calendar.getTime());
	}

	private DataRange<Date> getQuarterPeriod(final int modifier) {
		final Calendar calendar = getCurrentCalendarBeginOfDay();
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		// MONTH is 0-based: August is 7, which gives quarter 3 and start month 6, July.
		final int quarter = (calendar.get(Calendar.MONTH) / 3) + 1;
		calendar.set(Calendar.MONTH, (quarter - 1) * 3);
		calendar.add(Calendar.MONTH, modifier * 3);
		final Date begin = calendar.getTime();
		calendar.add(Calendar.MONTH, 3);
		return new DataRange<Date>(begin, calendar.getTime());
	}

	private DataRange<Date> getYearPeriod(final int modifier) {
		final Calendar calendar = getCurrentCalendarBeginOfDay();
		// Day 1 of the year is 1 January, so LAST gives the whole previous year.
		calendar.set(Calendar.DAY_OF_YEAR, 1);
		calendar.add(Calendar.YEAR, modifier);
		final Date begin = calendar.getTime();
		calendar.add(Calendar.YEAR, 1);
		return new DataRange<Date>(begin, calendar.getTime());
	}

}
