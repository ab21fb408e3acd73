/*
 * Lists three collapse settings: not collapsible, or collapsible starting expanded or collapsed.
 * Each has a camel-case name returned by stringValue.
 */
package com.dravivo.webui.model.forms;

public enum ModelGroupBoxCollapsible
{
	NO("No"),
	YESINITIALLYEXPANDED("YesInitiallyExpanded"),
	YESINITIALLYCOLLAPSED("YesInitiallyCollapsed"),
;
	private String stringValue;

	ModelGroupBoxCollapsible(String stringValue) 
	{
		this.stringValue = stringValue;
	}
	
	public String stringValue()
	{
		return stringValue;
	}

}
