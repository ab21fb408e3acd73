/*
 * Holds formatted date text, which may be null for an empty date, together with the DateFormat
 * that produced it and the attribute's date-localization flag.
 */
package com.dravivo.webui.export;

import java.text.DateFormat;

public class ExportDateValue extends ExportFormattedValue {

	private DateFormat format;
	private boolean shouldLocalize;

	public ExportDateValue(String value, DateFormat format, boolean shouldLocalize) {
		super(value);
		this.format = format;
		this.shouldLocalize = shouldLocalize;
	}

	public DateFormat getFormat() {
		return format;
	}

	@Override
	public boolean isDateValue() {
		return true;
	}

	public boolean shouldLocalize() {
		return shouldLocalize;
	}

	public void setShouldLocalize(boolean shouldLocalize) {
		this.shouldLocalize = shouldLocalize;
	}
}
