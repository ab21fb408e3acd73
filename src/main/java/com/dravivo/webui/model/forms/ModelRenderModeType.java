/*
 * Lists two render modes, button and link, each with a capitalized name returned by stringValue.
 */
package com.dravivo.webui.model.forms;

public enum ModelRenderModeType
{
	BUTTON("Button"),
	LINK("Link"),
;
	private String stringValue;

	ModelRenderModeType(String stringValue) 
	{
		this.stringValue = stringValue;
	}
	
	public String stringValue()
	{
		return stringValue;
	}

}
