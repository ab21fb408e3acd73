// Stand-in for the host's data types: a type named in the model ("#Module.Enumeration" is an enumeration).
package com.dravivo.systemwideinterfaces.core

import com.dravivo.systemwideinterfaces.core.meta.IMetaEnumeration

trait IDataType {
  def getType: String
  /** The enumeration of an enumeration type; null for other types. */
  def getEnumeration: IMetaEnumeration
  /** A list type ("List of Module.Entity"). */
  def isList(): Boolean = getType.startsWith("List of ")
  /** The entity of an object or list type; null for other types. */
  def getObjectType: String = if (getType.contains(".") && !getType.startsWith("#")) getType.stripPrefix("List of ") else null
}
