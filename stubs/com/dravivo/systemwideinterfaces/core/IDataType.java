// Stand-in for the host's data types: a type named in the model ("#Module.Enumeration" is an enumeration).
package com.dravivo.systemwideinterfaces.core;

import com.dravivo.systemwideinterfaces.core.meta.IMetaEnumeration;

public interface IDataType {
	/** The kinds of data types. */
	enum DataTypeEnum {
		AutoNumber, Binary, Boolean, Currency, Datetime, Decimal, Enum, Float, HashString, Integer, Long, String
	}

	String getType();
	/** The enumeration of an enumeration type; null for other types. */
	IMetaEnumeration getEnumeration();
	/** A list type ("List of Module.Entity"). */
	default boolean isList() {
		return getType().startsWith("List of ");
	}
	/** The entity of an object or list type; null for other types. */
	default String getObjectType() {
		return getType().contains(".") && !getType().startsWith("#") ? getType().replaceFirst("^List of ", "") : null;
	}
}
