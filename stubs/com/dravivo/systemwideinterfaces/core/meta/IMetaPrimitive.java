// Stand-in for the host's domain-model metadata: an attribute of an entity.
package com.dravivo.systemwideinterfaces.core.meta;

import java.util.Collection;

public interface IMetaPrimitive {
	/** The attribute types, under the model's type names ("String", "DateTime", ...). */
	enum PrimitiveType {
		String, Integer, Long, Decimal, Boolean, DateTime, Enum, AutoNumber, HashString, Binary, Float, Currency
	}

	String getName();
	IMetaObject getParent();
	PrimitiveType getType();
	/** A calculated attribute: it is not stored, so a partial retrieve cannot list it. */
	boolean isVirtual();
	default boolean isDecimal() {
		return getType() == PrimitiveType.Decimal;
	}
	IMetaEnumeration getEnumeration();
	/** The values of an enumeration attribute; null for other attributes. */
	default Collection<? extends IMetaEnumValue> getEnumValues() {
		return getEnumeration() == null ? null : getEnumeration().getEnumValues().values();
	}
	String getDefaultValue();
	boolean shouldLocalizeDate();
}
