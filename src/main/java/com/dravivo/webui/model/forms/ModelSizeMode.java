/*
 * Lists three sizing modes: auto, pixels or percentage. Each is paired with a capitalized name
 * that stringValue returns.
 */
package com.dravivo.webui.model.forms;

public enum ModelSizeMode
{
	AUTO("Auto"),
	PIXELS("Pixels"),
	PERCENTAGE("Percentage"),
;
	private String stringValue;

	ModelSizeMode(String stringValue) 
	{
		this.stringValue = stringValue;
	}
	
	public String stringValue()
	{
		return stringValue;
	}

}
