/*
 * Three path options, each holding the display string that stringValue returns.
 */
package com.dravivo.webui.model.customwidgets;

public enum ModelIsPath {
	NO("No"), OPTIONAL("Optional"), YES("Yes");
	
	private String stringValue;
	private ModelIsPath(String stringValue) { this.stringValue = stringValue; }
	public String stringValue() { return stringValue; }

}
