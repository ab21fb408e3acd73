// Stand-in for the host's domain-model metadata: an attribute of an entity.
package com.dravivo.systemwideinterfaces.core.meta;

import java.util.Collection;

public interface IMetaPrimitive {
	/** The attribute types, under the model's type names ("String", "DateTime", ...). */
	enum PrimitiveType {
		String(false), Integer(true), Long(true), Decimal(true), Boolean(false), DateTime(false), Enum(false),
		AutoNumber(true), HashString(false), Binary(false), Float(true), Currency(true);

		private final boolean numeric;

		PrimitiveType(boolean numeric) {
			this.numeric = numeric;
		}

		public boolean isNumeric() {
			return numeric;
		}
	}

	String getName();
	IMetaObject getParent();
	PrimitiveType getType();
	/** A calculated attribute: it is not stored, so a partial retrieve cannot list it. */
	boolean isVirtual();
	default boolean isDecimal() {
		return getType() == PrimitiveType.Decimal;
	}
	default boolean isNumeric() {
		return getType().isNumeric();
	}
	IMetaEnumeration getEnumeration();
	/** The values of an enumeration attribute; null for other attributes. */
	default Collection<? extends IMetaEnumValue> getEnumValues() {
		return getEnumeration() == null ? null : getEnumeration().getEnumValues().values();
	}
	String getDefaultValue();
	int getLength();
	boolean shouldLocalizeDate();
}
