/*
 * Base for export cell values, holding text that may be null and reporting whether it is a date.
 */
package com.dravivo.webui.export;

public abstract class ExportFormattedValue {
	private String value;

	public ExportFormattedValue(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	public abstract boolean isDateValue();
}
