/*
 * Lists two render modes, form or drop-down, each tied to a model string returned by stringValue,
 * such as DropDown.
 */
package com.dravivo.webui.model.forms;

public enum ModelReferenceSelectorRenderModeType
{
	FORM("Form"),
	DROPDOWN("DropDown"),
;
	private String stringValue;

	ModelReferenceSelectorRenderModeType(String stringValue) 
	{
		this.stringValue = stringValue;
	}
	
	public String stringValue()
	{
		return stringValue;
	}

}
