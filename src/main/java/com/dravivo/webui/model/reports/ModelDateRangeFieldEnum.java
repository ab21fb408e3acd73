/*
 * Lists five date range fields: year, month, week, period and quarter. Each has a capitalized name
 * returned by stringValue.
 */
package com.dravivo.webui.model.reports;

public enum ModelDateRangeFieldEnum
{
	YEAR("Year"),
	MONTH("Month"),
	WEEK("Week"),
	PERIOD("Period"),
	QUARTER("Quarter"),
;
	private String stringValue;

	ModelDateRangeFieldEnum(String stringValue) 
	{
		this.stringValue = stringValue;
	}
	
	public String stringValue()
	{
		return stringValue;
	}

}
