package com.dravivo.webui.reporting.clientactions;

import com.dravivo.systemwideinterfaces.core.IContext;

class DefaultFormatter extends Formatter {

	DefaultFormatter(IContext context) {
		super(context);
	}

	/**
	 * Null stays null, so callers can tell it apart from the text "null".
	 */
	@Override
	public String getFormattedContent(Object content) {
		if (content == null)
			return null;
		return String.valueOf(content);
	}

}
