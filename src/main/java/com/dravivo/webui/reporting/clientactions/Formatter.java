/*
 * Base of the value formatters: keeps the context and leaves each subclass to turn one value into
 * text.
 */
package com.dravivo.webui.reporting.clientactions;

import com.dravivo.systemwideinterfaces.core.IContext;

abstract class Formatter {
	
	IContext context;
	
	Formatter(IContext context) {
		this.context = context;
	}

	abstract String getFormattedContent(Object content);
	
	
}
