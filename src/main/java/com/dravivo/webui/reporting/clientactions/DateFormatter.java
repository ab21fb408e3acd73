/*
 * Formats date values for the context's locale. It uses either the locale's short date style,
 * widened to a four-digit year, or an explicit pattern, and falls back to the value's string form
 * when formatting fails.
 */
package com.dravivo.webui.reporting.clientactions;

import com.dravivo.systemwideinterfaces.core.IContext;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

class DateFormatter extends Formatter{

	DateFormat dateFormat;
	
	DateFormatter(IContext context) {
		super(context);
		dateFormat = DateFormat.getDateInstance(DateFormat.SHORT,
				context.getSession().getComponent().core().getLocale(context));
		
		// DateFormat.getDateInstance() cannot be asked for a four-digit year,
		// so the short pattern is widened to use the long year
		if(dateFormat instanceof SimpleDateFormat){
			String pattern = ((SimpleDateFormat)dateFormat).toPattern();
			// For example, a short pattern M/d/yy becomes M/d/yyyy, while a pattern that already
			// holds yyyy is kept.
			if(!pattern.contains("yyyy")){
				String newPattern = pattern.replace("yy", "yyyy");
				dateFormat = new SimpleDateFormat(newPattern,context.getSession().getComponent().core().getLocale(context));
			}
		}
	}
	
	public DateFormatter(IContext context, String pattern) {
		super(context);
		dateFormat = new SimpleDateFormat(pattern, context.getSession().getComponent().core().getLocale(context));
	}

	@Override
	public String getFormattedContent(Object content){
		if (content == null)
			return null;
		try {
		return dateFormat.format(content);
		} catch (Throwable t) {
			return content.toString();
		}
	}

	
}
