/*
 * Lists four search bar settings: none, foldable open, foldable closed and always open. Each has a
 * camel-case name returned by stringValue.
 */
package com.dravivo.webui.model.forms;

public enum ModelSearchBarTypeEnum
{
	NONE("None"),
	FOLDABLEOPEN("FoldableOpen"),
	FOLDABLECLOSED("FoldableClosed"),
	ALWAYSOPEN("AlwaysOpen"),
;
	private String stringValue;

	ModelSearchBarTypeEnum(String stringValue) 
	{
		this.stringValue = stringValue;
	}
	
	public String stringValue()
	{
		return stringValue;
	}

}
