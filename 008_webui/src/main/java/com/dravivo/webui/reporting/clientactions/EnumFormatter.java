/*
 * Formats enumeration values by their translated captions. Either constructor fills a map from
 * each identifier or key to its caption, translated for the context. getFormattedContent looks up
 * the value's string form in that map.
 */
package com.dravivo.webui.reporting.clientactions;

import com.dravivo.core.component.ICore;
import com.dravivo.systemwideinterfaces.core.IContext;
import com.dravivo.systemwideinterfaces.core.meta.IMetaEnumValue;
import com.dravivo.systemwideinterfaces.core.meta.IMetaPrimitive;
import com.dravivo.webui.reporting.EnumConstant;
import com.dravivo.webui.reporting.EnumType;

import java.util.Collection;
import java.util.HashMap;

class EnumFormatter extends Formatter {

	HashMap<String, String> enumValues = new HashMap<String, String>();

	EnumFormatter(ICore core, IContext context, IMetaPrimitive primitive) {
		super(context);
		// The double cast is an unchecked conversion of the returned collection to IMetaEnumValue
		// elements. A duplicate identifier keeps the caption put last.
		for (IMetaEnumValue enumValue : (Collection<IMetaEnumValue>) (Collection) primitive.getEnumValues()) {
			String key = enumValue.getIdentifier();
			String value = core.getInternationalizedString(context, enumValue.getI18NCaptionKey(), new Object[] {});
			enumValues.put(key, value);
		}
	}

	public EnumFormatter(ICore core, IContext context, EnumType primitive) {
		super(context);
		for (EnumConstant enumValue : primitive.getEnumConstants()) {
			String key = enumValue.getKey();
			String value = core.getInternationalizedString(context, enumValue.getCaptionKey(), new Object[] {});
			enumValues.put(key, value);
		}

	}

	@Override
	public String getFormattedContent(Object content) {
		if (content == null)
			return null;
		// Lookup uses toString, so a value matches when its string form equals a key.
		String result = enumValues.get(content.toString());
		if (result != null)
			return result;
		// A value with no mapped caption, such as a key absent from the enum, falls back to its
		// own string form.
		return content.toString();
	}

}
