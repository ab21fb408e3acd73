package com.dravivo.webui.reporting;

/**
 * How a report column shows a date: as it is, as the month's name or as the weekday's name. A Java enum, as the
 * report code switches on it.
 */
public enum DateTimeFormat {
	DEFAULT, MONTH_NAME, WEEKDAY_NAME
}
