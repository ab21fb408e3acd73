/*
 * Lists three column formats: default, month name and weekday name. Each is tied to a camel-case
 * string returned by stringValue.
 */
package com.dravivo.webui.model.reports;

public enum ModelColumnFormat
{
	DEFAULT("Default"),
	MONTHNAME("MonthName"),
	WEEKDAYNAME("WeekdayName"),
;
	private String stringValue;

	ModelColumnFormat(String stringValue) 
	{
		this.stringValue = stringValue;
	}
	
	public String stringValue()
	{
		return stringValue;
	}

}
