package com.dravivo.webui.actions.client;

/**
 * A non-date cell. Its value is null for a missing date exported as a string.
 */
public class ExportStringValue extends ExportFormattedValue {
	public ExportStringValue(String value) {
		super(value);
	}

	@Override
	boolean isDateValue() {
		return false;
	}
}
