/*
 * Lists three editability modes: always, never or conditional. Each has a capitalized name
 * returned by stringValue.
 */
package com.dravivo.webui.model.forms;

public enum ModelEditableEnum
{
	ALWAYS("Always"),
	NEVER("Never"),
	CONDITIONAL("Conditional"),
;
	private String stringValue;

	ModelEditableEnum(String stringValue) 
	{
		this.stringValue = stringValue;
	}
	
	public String stringValue()
	{
		return stringValue;
	}

}
