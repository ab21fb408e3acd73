/*
 * Formats cell values as localized yes/no captions. The constructor looks up two system text keys
 * through the model project store's key mapping and translates each once for the given context.
 * getFormattedContent then maps Boolean values to those cached captions.
 */
package com.dravivo.webui.reporting.clientactions;

import com.dravivo.core.component.ICore;
import com.dravivo.core.component.LocalComponent;
import com.dravivo.systemwideinterfaces.core.IContext;

class BooleanFormatter extends Formatter {
	
	String trueString;
	String falseString;
	
	BooleanFormatter(LocalComponent runtime, ICore core, IContext context) {
		super(context);
		
		String trueStringId = (String) runtime.runtime().getModelProjectStore().getSystemTextKeyMapping().get("dravivo.widget.MxDataGrid.true");
		String falseStringId = (String) runtime.runtime().getModelProjectStore().getSystemTextKeyMapping().get("dravivo.widget.MxDataGrid.false");
		trueString = core.getInternationalizedString(context, trueStringId, new Object[] {});
		falseString = core.getInternationalizedString(context, falseStringId, new Object[] {});
	}
	
	@Override
	public String getFormattedContent(Object content) {
		if (content == null)
			return null;
		// Boolean.TRUE.equals matches any Boolean whose value is true. Non-Boolean content falls
		// through to its own toString.
		if (Boolean.TRUE.equals(content)) {
			return trueString;
		}
		else if (Boolean.FALSE.equals(content)) {
			return falseString;
		}
		return content.toString();
	}

}
