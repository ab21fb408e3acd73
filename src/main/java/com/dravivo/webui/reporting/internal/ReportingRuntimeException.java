/*
 * Unchecked exception the reporting code throws with a plain message when report definitions
 * cannot be built.
 */
package com.dravivo.webui.reporting.internal;

import com.dravivo.systemwideinterfaces.DravivoRuntimeException;

public class ReportingRuntimeException extends DravivoRuntimeException {
	private static final long serialVersionUID = -2853620351111804204L;

	public ReportingRuntimeException(String message) {
		super(message);
	}

}
