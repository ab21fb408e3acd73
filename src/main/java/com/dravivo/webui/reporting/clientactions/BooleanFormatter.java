/*
 * Renders Boolean cell values as localized captions for export. The constructor looks up the
 * system text keys for true and false through the runtime's key mapping and resolves them once
 * against the context. getFormattedContent then only compares values with Boolean.TRUE and
 * Boolean.FALSE.
 */
package com.dravivo.webui.reporting.clientactions;

import com.dravivo.basis.action.Context;
import com.dravivo.basis.component.LocalComponent;
import com.dravivo.core.ICore;

class BooleanFormatter extends Formatter
{
	String trueString;
	String falseString;
	
	BooleanFormatter(LocalComponent webui,ICore core,Context context) 
	{
		super(context);
				
		String trueStringKey = webui.runtime().getModelProjectStore().getSystemTextKeyMapping().get("mxui.common.true");
		String falseStringKey = webui.runtime().getModelProjectStore().getSystemTextKeyMapping().get("mxui.common.false");
	
		
		trueString = core.getInternationalizedString(context, trueStringKey , new Object[0]);
		falseString = core.getInternationalizedString(context, falseStringKey, new Object[0]);
	}
	
	@Override
	public String getFormattedContent(Object object) 
	{
		String value = null;
		// A null value gives null. Any value that is not a Boolean falls back to its toString.
		if (object == null) return null;
		
		if(Boolean.TRUE.equals(object))
			value = trueString;
		else if (Boolean.FALSE.equals(object))
			value = falseString;
		else
			value = object.toString();
		return value;
	}
}
