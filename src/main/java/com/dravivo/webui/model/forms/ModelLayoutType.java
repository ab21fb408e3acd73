/*
 * Lists two layout kinds, headline and sidebar, each paired with a capitalized name that
 * stringValue returns.
 */
package com.dravivo.webui.model.forms;

public enum ModelLayoutType
{
	HEADLINE("Headline"),
	SIDEBAR("Sidebar"),
;
	private String stringValue;

	ModelLayoutType(String stringValue) 
	{
		this.stringValue = stringValue;
	}
	
	public String stringValue()
	{
		return stringValue;
	}

}
