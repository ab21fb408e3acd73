/*
 * Turns enum keys into localized captions for export. Either constructor fills enumValues once,
 * from metadata enum values or from a report EnumType, mapping each identifier or key to its
 * translated caption. Lookup uses object.toString(), so a value matches when its string form
 * equals a stored key.
 */
package com.dravivo.webui.reporting.clientactions;

import com.dravivo.basis.action.Context;
import com.dravivo.core.ICore;
import com.dravivo.systemwideinterfaces.core.meta.IMetaEnumValue;
import com.dravivo.systemwideinterfaces.core.meta.IMetaPrimitive;
import com.dravivo.webui.reporting.EnumConstant;
import com.dravivo.webui.reporting.EnumType;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;

class EnumFormatter extends Formatter
{
	HashMap<String, String> enumValues = new HashMap<String, String>();
	
	EnumFormatter(ICore core,Context context,IMetaPrimitive metaPrim) 
	{
		super(context);
		
		Collection<? extends IMetaEnumValue> enums = metaPrim.getEnumValues();
		
		for(IMetaEnumValue ev : enums)
		{
			String k = ev.getIdentifier();
			String v = core.getInternationalizedString(context, ev.getI18NCaptionKey() , new Object[0]);
			// If two identifiers are the same, the later caption overwrites the earlier one.
			enumValues.put(k, v);
		}
		
	}
	
	public EnumFormatter(ICore core, Context context, EnumType enumType) 
	{
		super(context);
		
		List<? extends EnumConstant> enumConstants = enumType.getEnumConstants();
		
		for(EnumConstant ec : enumConstants)
		{
			String k = ec.getKey();
			String v = core.getInternationalizedString(context, ec.getCaptionKey() , new Object[0]);
			// Each caption is resolved against the context given at construction time, so later
			// lookups do no more translation.
			enumValues.put(k, v);
		}
	}
	
	@Override
	 
	public String getFormattedContent(Object object) 
	{
		String value = null;
		
		if (object == null) return null;
		
		value = enumValues.get(object.toString());
		
		// Keys with no caption print as the raw value. For example, "Red" with no entry gives
		// "Red".
		if (value == null)
			value = object.toString();
		
		return value;
	}
}
