/*
 * Lists twelve widget value kinds, each holding a mixed-case name returned by stringValue; for
 * example, TRANSLATABLESTRING holds TranslatableString.
 */
package com.dravivo.webui.model.customwidgets;

public enum ModelWidgetValueTypeEnum
{
	ATTRIBUTE("Attribute"),
	BOOLEAN("Boolean"),
	ENTITY("Entity"),
	ENTITYCONSTRAINT("EntityConstraint"),
	ENUMERATION("Enumeration"),
	FORM("Form"),
	IMAGE("Image"),
	INTEGER("Integer"),
	MICROFLOW("Microflow"),
	OBJECT("Object"),
	STRING("String"),
	TRANSLATABLESTRING("TranslatableString"),
;
	private String stringValue;

	ModelWidgetValueTypeEnum(String stringValue) 
	{
		this.stringValue = stringValue;
	}
	
	/**
	 * valueOf expects the upper-case constant name, not this string.
	 */
	public String stringValue()
	{
		return stringValue;
	}

}
