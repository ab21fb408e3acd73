package com.dravivo.webui.reporting.generation.parametersecurity;

import com.dravivo.webui.reporting.register.ParameterInfo;

import java.util.Set;

/** The values of a report parameter that a user's roles may use. */
public abstract class ParameterSecurity {
	protected final ParameterInfo parameterInfo;
	protected final Set<String> userRoleNames;

	protected ParameterSecurity(ParameterInfo parameterInfo, Set<String> userRoleNames) {
		this.parameterInfo = parameterInfo;
		this.userRoleNames = userRoleNames;
	}

	/** True when one of the user's roles is among the roles given to a value (none when there are none). */
	protected boolean hasRight(Set<String> valueUserRoleNames, Set<String> userRoleNames) {
		return valueUserRoleNames != null && userRoleNames.stream().anyMatch(valueUserRoleNames::contains);
	}
}
