package com.dravivo.webui.reporting.register;

/** A period relative to now: this, last or next day, week, month, ...; or always, the past or the future. */
public class ParameterDateTimeConstraint extends ParameterConstraint {
	/** Java enums, as the report code switches on them. */
	public enum DateTimeIntervalLength {
		DAY, WEEK, PERIOD, MONTH, QUARTER, YEAR
	}

	public enum DateTimeIntervalModifier {
		ALWAYS, PAST, FUTURE, LAST, THIS, NEXT
	}

	private final DateTimeIntervalLength length;
	private final DateTimeIntervalModifier modifier;

	public ParameterDateTimeConstraint(DateTimeIntervalLength length, DateTimeIntervalModifier modifier) {
		this.length = length;
		this.modifier = modifier;
	}

	public DateTimeIntervalLength getLength() {
		return length;
	}

	public DateTimeIntervalModifier getModifier() {
		return modifier;
	}

	@Override
	public String toString() {
		return "date/time " + modifier + " " + length;
	}
}
