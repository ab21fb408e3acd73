/*
 * Lists five aggregate functions: sum, average, count, minimum and maximum. Each is paired with a
 * capitalized name returned by stringValue.
 */
package com.dravivo.webui.model.reports;

public enum ModelAggregateFunctionEnum
{
	SUM("Sum"),
	AVERAGE("Average"),
	COUNT("Count"),
	MINIMUM("Minimum"),
	MAXIMUM("Maximum"),
;
	private String stringValue;

	ModelAggregateFunctionEnum(String stringValue) 
	{
		this.stringValue = stringValue;
	}
	
	public String stringValue()
	{
		return stringValue;
	}

}
