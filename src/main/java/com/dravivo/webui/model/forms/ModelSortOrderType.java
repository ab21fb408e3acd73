/*
 * Lists the two sort directions, ascending and descending, each with a capitalized name that
 * stringValue returns.
 */
package com.dravivo.webui.model.forms;

public enum ModelSortOrderType
{
	ASCENDING("Ascending"),
	DESCENDING("Descending"),
;
	private String stringValue;

	ModelSortOrderType(String stringValue) 
	{
		this.stringValue = stringValue;
	}
	
	public String stringValue()
	{
		return stringValue;
	}

}
