/*
 * Fixed set of button styles, each paired with a capitalised label string.
 */
package com.dravivo.webui.model.forms;

public enum ModelButtonStyle {
	DEFAULT("Default"), INVERSE("Inverse"), PRIMARY("Primary"), INFO("Info"), SUCCESS("Success"), WARNING("Warning"),DANGER("Danger");
	
	private String stringValue;
	
	ModelButtonStyle(String stringValue) {
		this.stringValue = stringValue;
	}
	
	/**
	 * DANGER, for example, returns "Danger".
	 */
	public String stringValue() {
		return this.stringValue;
	}
}
