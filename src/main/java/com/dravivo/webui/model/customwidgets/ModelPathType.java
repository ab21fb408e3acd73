/*
 * Path kinds none, reference and reference set, each exposing a capitalized string through
 * stringValue.
 */
package com.dravivo.webui.model.customwidgets;

public enum ModelPathType {
	NONE("None"), REFERENCE("Reference"), REFERENCESET("ReferenceSet");

	private String stringValue;

	private ModelPathType(String stringValue) { this.stringValue = stringValue; }

	public String stringValue() { return stringValue; }

}
