/*
 * Seven widget return types, from Void to Object, each exposing its capitalized name through
 * stringValue.
 */
package com.dravivo.webui.model.customwidgets;

public enum ModelWidgetReturnTypeEnum {
	VOID("Void"), BOOLEAN("Boolean"), INTEGER("Integer"), FLOAT("Float"), DATETIME("DateTime"), STRING("String"), OBJECT("Object");
	
	private String stringValue;
	private ModelWidgetReturnTypeEnum(String stringValue) { this.stringValue = stringValue; }
	public String stringValue() { return stringValue; }

}
