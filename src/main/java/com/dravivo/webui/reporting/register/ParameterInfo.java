/*
 * Holds what is known about one data set input parameter: its primitive type or, for object
 * parameters, a meta object name, whether it is a range, its value constraints, and the user role
 * names allowed per parameter, per enum value, per boolean value and for an empty value.
 * ReportRegister fills it through the add methods, and each add merges into a set, so repeated
 * role names collapse. The constraint list, enum maps and boolean slots stay null until their
 * first add, so their getters return null rather than empty collections. The access checks pass
 * when any of the caller's role names is in the matching set.
 */
package com.dravivo.webui.reporting.register;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.dravivo.systemwideinterfaces.core.meta.IMetaPrimitive.PrimitiveType;
import com.dravivo.webui.reporting.EnumConstant;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ParameterInfo {
	private String name;
	private PrimitiveType primitiveType;
	private String metaObjectName;
	private boolean isRange;
	/**
	 * Starts empty, so a parameter without a meta object name that was never given roles fails
	 * hasUserRoleAccess for every caller.
	 */
	private Set<String> userRoleNames = Sets.newHashSet();
	private List<ParameterConstraint> constraints;
	private Map<String, Set<String>> enumValueUserRoleNames;
	private Map<String, EnumConstant> enumInfos;
	/**
	 * Two slots once created: index 0 holds the roles for the value false, index 1 the roles for
	 * true.
	 */
	private ArrayList<Set<String>> booleanUserRoleNames;
	private Set<String> emptyValueUserRoleNames = Sets.newHashSet();

	public ParameterInfo(String name) {
		this.name = name;
	}

	public final String getName() {
		return this.name;
	}

	public final PrimitiveType getPrimitiveType() {
		return this.primitiveType;
	}

	public final void setPrimitiveType(PrimitiveType primitiveType) {
		this.primitiveType = primitiveType;
	}

	public final void setRange(boolean isRange) {
		this.isRange = isRange;
	}

	public final boolean isRange() {
		return this.isRange;
	}

	public void addUserRoles(List<String> userRoleNames) {
		this.userRoleNames.addAll(userRoleNames);
	}

	public boolean hasUserRoleAccess(Set<String> userRoleNames) {
		// This check runs before the loop, so even an empty caller role set passes for such
		// parameters.
		if (this.getMetaObjectName() != null)
			//Object (association) parameters are always accessible
			return true;
		for (String userRoleName : userRoleNames) {
			if (this.userRoleNames.contains(userRoleName))
				return true;
		}
		return false;
	}

	public void addEmptyValueUserRoleNames(List<String> emptyValueUserRoleNames) {
		this.emptyValueUserRoleNames.addAll(emptyValueUserRoleNames);
	}

	public boolean hasEmptyValueUserRoleAccess(Set<String> userRoleNames) {
		for (String userRoleName : userRoleNames) {
			if (this.emptyValueUserRoleNames.contains(userRoleName))
				return true;
		}
		return false;
	}

	public final String getMetaObjectName() {
		return metaObjectName;
	}

	public final void setMetaObjectName(String metaObjectName) {
		this.metaObjectName = metaObjectName;
	}

	/**
	 * Created on the first add and kept in add order.
	 */
	public final void addParameterConstraint(ParameterConstraint constraint) {
		if (constraints == null)
			constraints = Lists.newArrayList();
		constraints.add(constraint);
	}

	public final List<ParameterConstraint> getConstraints() {
		return this.constraints;
	}

	/**
	 * Keeps enum values in insertion order; roles given to the same value in several calls merge
	 * into one set.
	 */
	public final void addEnumValueUserRoleName(String enumValue, List<String> userRoleNames) {
		if (this.enumValueUserRoleNames == null)
			this.enumValueUserRoleNames = Maps.newLinkedHashMap();
		Set<String> currentUserRoleNames = this.enumValueUserRoleNames.get(enumValue);
		if (currentUserRoleNames == null) {
			currentUserRoleNames = Sets.newHashSet();
			this.enumValueUserRoleNames.put(enumValue, currentUserRoleNames);
		}
		currentUserRoleNames.addAll(userRoleNames);
	}

	public final Map<String, Set<String>> getEnumValueUserRoleNames() {
		return this.enumValueUserRoleNames;
	}

	public final void addEnumParameterInfo(EnumConstant enumConstant) {
		if (this.enumInfos == null)
			this.enumInfos = Maps.newLinkedHashMap();
		// A second constant with the same key replaces the first one.
		this.enumInfos.put(enumConstant.getKey(), enumConstant);
	}

	public final EnumConstant getEnumParameterInfo(String key) {
		return this.enumInfos != null
				? this.enumInfos.get(key)
						: null;
	}

	/**
	 * Returns the map's live key view, or null if no enum constant was ever added.
	 */
	public final Set<String> getEnumParameterInfoKeys() {
		return this.enumInfos != null
				? this.enumInfos.keySet()
						: null;
	}

	public final void addBooleanUserRoleName(boolean booleanValue, List<String> userRoleNames) {
		if (this.booleanUserRoleNames == null) {
			this.booleanUserRoleNames = new ArrayList<Set<String>>(2);
			this.booleanUserRoleNames.add(Sets.<String> newHashSet());
			this.booleanUserRoleNames.add(Sets.<String> newHashSet());
		}
		// For example, addBooleanUserRoleName(true, roles) fills slot 1, which
		// getTrueBooleanUserRoleNames then returns.
		this.booleanUserRoleNames.get(booleanValue ? 1 : 0).addAll(userRoleNames);
	}

	public final Set<String> getTrueBooleanUserRoleNames() {
		return this.getBooleanUserRoleNames(true);
	}

	public final Set<String> getFalseBooleanUserRoleNames() {
		return this.getBooleanUserRoleNames(false);
	}

	/**
	 * Returns null until some boolean role was added, so both public getters can return null.
	 */
	private Set<String> getBooleanUserRoleNames(boolean booleanValue) {
		return this.booleanUserRoleNames != null
				? this.booleanUserRoleNames.get(booleanValue ? 1 : 0)
						: null;
	}
}
