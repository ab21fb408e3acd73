// Stand-in for the host's exception for the user: a message of a category (a data validation carries its feedback).
package com.dravivo.systemwideinterfaces.core;

import com.dravivo.core.objectmanagement.DataValidationInfo;
import com.dravivo.systemwideinterfaces.DravivoRuntimeException;

/**
 * Built from validation info, it takes category DataValidation and the info's text as message,
 * keeping the info.
 */
public class UserException extends DravivoRuntimeException {
	public enum ExceptionCategory {
		DataValidation, Security, Other, Custom
	}

	private final ExceptionCategory category;
	private DataValidationInfo dataValidationFeedback;

	public UserException(ExceptionCategory category, String message, Throwable cause) {
		super(message, cause);
		this.category = category;
	}

	public UserException(ExceptionCategory category, String message) {
		this(category, message, null);
	}

	public UserException(DataValidationInfo info) {
		this(ExceptionCategory.DataValidation, info.toString(), null);
		this.dataValidationFeedback = info;
	}

	public ExceptionCategory getCategory() {
		return category;
	}

	public DataValidationInfo getDataValidationFeedback() {
		return dataValidationFeedback;
	}
}
