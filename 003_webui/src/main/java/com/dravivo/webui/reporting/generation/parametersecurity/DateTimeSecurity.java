/*
 * Works out the date intervals a date-time report parameter may take for the current user. Each
 * constraint that shouldBeApplied accepts for the role names becomes a two-element Date array of
 * begin and end, where null means that side is open. The constraint's modifier picks an open-ended
 * interval around the current instant (ALWAYS, PAST, FUTURE), or a calendar-aligned period moved
 * by -1, 0 or +1 (LAST, THIS, NEXT) whose length is a day, week, four-week period, month, quarter
 * or year. Every aligned period starts from a Calendar set to today's midnight in the session
 * locale and localized time zone.
 */
package com.dravivo.webui.reporting.generation.parametersecurity;

import com.dravivo.logging.ILogManager;
import com.dravivo.logging.ILogNode;
import com.dravivo.systemwideinterfaces.DravivoRuntimeException;
import com.dravivo.systemwideinterfaces.core.IContext;
import com.dravivo.util.timezone.TimeZoneUtil;
import com.dravivo.webui.reporting.register.ParameterConstraint;
import com.dravivo.webui.reporting.register.ParameterDateTimeConstraint;
import com.dravivo.webui.reporting.register.ParameterInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Set;

public class DateTimeSecurity extends ParameterSecurity {

	/**
	 * Supplies the session locale and time zone for every calendar-aligned period.
	 */
	private final IContext context;
	private final ILogManager logManager;

	public DateTimeSecurity(IContext context, ParameterInfo parameterInfo,
			Set<String> userRoleNames, ILogManager logManager) {
		super(parameterInfo, userRoleNames);
		this.context = context;
		this.logManager = logManager;
	}

	/**
	 * Returns one interval per applicable constraint, in the order getConstraints yields them, or
	 * an empty list if none apply; skipped constraints are never type-checked.
	 */
	public List<Date[]> getPossibleDateTimeValues() {
		ILogNode logger = this.logManager.getLogNode("Reporting");
		List<Date[]> dateIntervalList = new ArrayList<Date[]>();
		for (ParameterConstraint constraint : this.parameterInfo
				.getConstraints()) {
			if (constraint.shouldBeApplied(this.userRoleNames)) {
				if (constraint instanceof ParameterDateTimeConstraint) {
					dateIntervalList
							.add(this.getConstraintValues(logger, (ParameterDateTimeConstraint) constraint));
				} else {
					// Reached only for an applicable constraint that is not a date-time
					// constraint, so the whole call fails rather than dropping it.
					throw new DravivoRuntimeException(
							"Invalid constraint for parameter type DateTime: "
									+ constraint);
				}
			}
		}

		return dateIntervalList;
	}

	/**
	 * Gives the same intervals as getPossibleDateTimeValues, with each array copied into a List;
	 * null bounds are kept as null entries.
	 */
	public List<List<Date>> getPossibleDateTimeValuesAsList() {
		List<Date[]> intervalArray = this.getPossibleDateTimeValues();
		List<List<Date>> intervalList = new ArrayList<List<Date>>(
				intervalArray.size());
		for (Date[] dateArray : intervalArray) {
			List<Date> dateList = new ArrayList<Date>(dateArray.length);
			for (Date date : dateArray) {
				dateList.add(date);
			}
			intervalList.add(dateList);
		}
		return intervalList;
	}

	/**
	 * Example: LAST with MONTH on 15 March gives [1 Feb 00:00, 1 Mar 00:00]; each aligned period
	 * ends at the begin of the following one.
	 */
	private Date[] getConstraintValues(ILogNode logger, ParameterDateTimeConstraint constraint) {
		Date[] returnValue;
		switch (constraint.getModifier()) {
		case ALWAYS:
			returnValue = new Date[]{null, null};
			break;
		case PAST:
			// Open begin; the end is the instant of this call.
			returnValue = new Date[]{null, new Date()};
			break;
		case FUTURE:
			returnValue = new Date[]{new Date(), null};
			break;
		default:
			Date[] interval;
			int beginningOffset;
			switch (constraint.getModifier()) {
			case LAST:
				beginningOffset = -1;
				break;
			case THIS:
				beginningOffset = 0;
				break;
			case NEXT:
				beginningOffset = 1;
				break;
			// Any other modifier falls back to the current period, as THIS does.
			default:
				beginningOffset = 0;
				break;
			}
			switch (constraint.getLength()) {
			case DAY:
				interval = getDayPeriod(beginningOffset);
				break;
			case WEEK:
				interval = getWeekPeriod(beginningOffset);
				break;
			case PERIOD:
				interval = getPeriodPeriod(beginningOffset);
				break;
			case MONTH:
				interval = getMonthPeriod(beginningOffset);
				break;
			case QUARTER:
				interval = getQuarterPeriod(beginningOffset);
				break;
			case YEAR:
				interval = getYearPeriod(beginningOffset);
				break;
			// An unrecognized length yields an interval open on both sides, like ALWAYS.
			default:
				interval = new Date[] {null, null};
				break;
			}
			returnValue = interval;
			// Each bound is logged on its own line, and only when debug is enabled.
			if (logger.isDebugEnabled()) {
				logger.debug("Report date time constraint: ");
				logger.debug(interval[0]);
				logger.debug(interval[1]);
			}
			break;
		}
		return returnValue;
	}

	/**
	 * The locale also fixes the first day of the week, which the week and four-week periods use.
	 */
	private Calendar getCurrentCalendarBeginOfDay() {
		Calendar cal = Calendar.getInstance(this.context.getSession()
				.getComponent().core().getLocale(this.context));
		// The zone is set before the time fields are cleared, so midnight refers to the localized
		// zone.
		TimeZoneUtil.setLocalizedTimeZone(cal, context);

		// Set time to begin of day
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);

		return cal;
	}

	private Date[] getDayPeriod(int beginningOffset) {
		Calendar cal = this.getCurrentCalendarBeginOfDay();
		// Offset -1 gives yesterday's midnight to today's midnight.
		cal.add(Calendar.DAY_OF_YEAR, beginningOffset);
		Date begin = cal.getTime();
		cal.add(Calendar.DAY_OF_YEAR, 1);
		Date end = cal.getTime();
		return new Date[]{begin, end};
	}

	private Date[] getWeekPeriod(int beginningOffset) {
		Calendar cal = this.getCurrentCalendarBeginOfDay();
		// Moves back to the locale's first weekday of the current week; in a Monday-first locale a
		// Thursday becomes that week's Monday.
		cal.set(Calendar.DAY_OF_WEEK, cal.getFirstDayOfWeek());
		cal.add(Calendar.WEEK_OF_YEAR, beginningOffset);
		Date begin = cal.getTime();
		cal.add(Calendar.WEEK_OF_YEAR, 1);
		Date end = cal.getTime();
		return new Date[]{begin, end};
	}

	private Date[] getPeriodPeriod(int beginningOffset) {
		// Calculate the four-week period
		Calendar cal = this.getCurrentCalendarBeginOfDay();
		cal.set(Calendar.DAY_OF_WEEK, cal.getFirstDayOfWeek());
		int currentWeek = cal.get(Calendar.WEEK_OF_YEAR);
		// Weeks 1-4 form period 1, weeks 5-8 period 2, and so on; week 10 gives (9/4)+1 = 3, whose
		// first week is 4*2+1 = 9.
		int currentFourWeekPeriod = (currentWeek - 1) / 4 + 1;
		int weekOfThisPeriod = 4 * (currentFourWeekPeriod - 1) + 1;
		// The week's own year: in late December the week may be week 1 of the next year.
		cal.setWeekDate(cal.getWeekYear(), weekOfThisPeriod, cal.getFirstDayOfWeek());

		// Now we have the begin date of the current period
		cal.add(Calendar.WEEK_OF_YEAR, 4 * beginningOffset);
		Date begin = cal.getTime();
		cal.add(Calendar.WEEK_OF_YEAR, 4 * 1);
		Date end = cal.getTime();
		return new Date[]{begin, end};
	}

	private Date[] getMonthPeriod(int beginningOffset) {
		Calendar cal = this.getCurrentCalendarBeginOfDay();
		// Day 1 is set before adding months, so no day-of-month clamping occurs, as it would for
		// 31 January plus one month.
		cal.set(Calendar.DATE, 1);
		cal.add(Calendar.MONTH, beginningOffset);
		Date begin = cal.getTime();
		cal.add(Calendar.MONTH, 1);
		Date end = cal.getTime();
		return new Date[]{begin, end};
	}

	private Date[] getQuarterPeriod(int beginningOffset) {
		// Set to begin of current quarter
		Calendar cal = this.getCurrentCalendarBeginOfDay();
		cal.set(Calendar.DATE, 1);
		int currentMonth = cal.get(Calendar.MONTH);
		// MONTH is zero-based: August is 7, so the quarter is 7/3+1 = 3 and its first month is 6,
		// which is July.
		int currentQuarter = (currentMonth / 3) + 1;
		int monthOfThisPeriod = 3 * (currentQuarter - 1);
		cal.set(Calendar.MONTH, monthOfThisPeriod);

		// Now we have the begin date of the current period
		cal.add(Calendar.MONTH, 3 * beginningOffset);
		Date begin = cal.getTime();
		cal.add(Calendar.MONTH, 3);
		Date end = cal.getTime();
		return new Date[]{begin, end};
	}

	private Date[] getYearPeriod(int beginningOffset) {
		Calendar cal = this.getCurrentCalendarBeginOfDay();
		// Offset -1 gives 1 January of last year to 1 January of this year.
		cal.set(Calendar.DAY_OF_YEAR, 1);
		cal.add(Calendar.YEAR, beginningOffset);
		Date begin = cal.getTime();
		cal.add(Calendar.YEAR, 1);
		Date end = cal.getTime();
		return new Date[]{begin, end};
	}
}
