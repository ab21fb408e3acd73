/*
 * Plain text export value that never reports itself as a date.
 */
package com.dravivo.webui.export;

public class ExportStringValue extends ExportFormattedValue {
	public ExportStringValue(String value) {
		super(value);
	}

	@Override
	public boolean isDateValue() {
		return false;
	}
}
