/*
 * Lists two scroll behaviors, per region or full widget, each paired with a camel-case name
 * returned by stringValue.
 */
package com.dravivo.webui.model.forms;

public enum ModelScrollBehavior
{
	PERREGION("PerRegion"),
	FULLWIDGET("FullWidget"),
;
	private String stringValue;

	ModelScrollBehavior(String stringValue) 
	{
		this.stringValue = stringValue;
	}
	
	public String stringValue()
	{
		return stringValue;
	}

}
