// Stand-in for the host's model: the project's security level (model file "Security"/"SecurityLevel", e.g. "CheckEverything").
package com.dravivo.model.security;

public enum ModelSecurityLevel {
	CHECKNOTHING, PROTOTYPE, CHECKEVERYTHING
}
