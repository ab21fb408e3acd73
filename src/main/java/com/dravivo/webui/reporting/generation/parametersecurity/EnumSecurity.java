/*
 * Narrows an enum parameter's values to those the user's roles may see. getPossibleEnumInfos walks
 * the parameter's value-to-roles map. It keeps each value that the inherited hasRight grants and
 * that has an EnumConstant, keyed by that constant's key. getPossibleEnumKeys gives these keys,
 * which SeriesParameterProcessor uses as the allowed list, and getPossibleEnumStringMap maps each
 * key to its translated caption.
 */
package com.dravivo.webui.reporting.generation.parametersecurity;

import com.dravivo.core.ICore;
import com.dravivo.systemwideinterfaces.core.IContext;
import com.dravivo.webui.reporting.EnumConstant;
import com.dravivo.webui.reporting.register.ParameterInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EnumSecurity extends ParameterSecurity {

	private final ICore core;
	private final IContext context;

	public EnumSecurity(final IContext context, final ICore core, final ParameterInfo parameterInfo, final Set<String> userRoleNames) {
		super(parameterInfo, userRoleNames);
		this.core = core;
		this.context = context;
	}
	
	/**
	 * A null value-to-roles map yields an empty result, which the value filter treats as denying
	 * every enum value.
	 */
	private HashMap<String, EnumConstant> getPossibleEnumInfos() {
		final HashMap<String, EnumConstant> enumInfos = new LinkedHashMap<String, EnumConstant>();
		final Map<String, Set<String>> valueUserRoleNames = this.parameterInfo.getEnumValueUserRoleNames();
		if (valueUserRoleNames != null) {
			for (final Map.Entry<String, Set<String>> entry : valueUserRoleNames.entrySet()) {
				final String enumValue = entry.getKey();
				if (hasRight(entry.getValue(), this.userRoleNames)) {
					final EnumConstant enumInfo = this.parameterInfo.getEnumParameterInfo(enumValue);
					if (enumInfo != null) {
						// Insertion order follows the role map's iteration; a repeated key
						// overwrites the constant but keeps its first position.
						enumInfos.put(enumInfo.getKey(), enumInfo);
					}
				}
			}
		}
		return enumInfos;
	}


	public HashMap<String, String> getPossibleEnumStringMap() {
		final HashMap<String, EnumConstant> enumInfos = this.getPossibleEnumInfos();
		final Map<String, String> possibleEnums = new LinkedHashMap<String, String>(enumInfos.size());
		for (final EnumConstant enumInfo : enumInfos.values()) {
			possibleEnums.put(enumInfo.getKey(), this.core.getInternationalizedString(this.context, enumInfo.getCaptionKey()));
		}
		// The cast holds because LinkedHashMap extends HashMap.
		return (HashMap<String, String>) possibleEnums;
	}

	public List<String> getPossibleEnumKeys() {
		final HashMap<String, EnumConstant> enumInfos = this.getPossibleEnumInfos();
		final List<String> possibleEnums = new ArrayList<String>(enumInfos.size());
		for (final EnumConstant enumInfo : enumInfos.values()) {
			possibleEnums.add(enumInfo.getKey());
		}
		return possibleEnums;
	}
}
