// Stand-in for the host's data types: a type named in the model ("#Module.Enumeration" is an enumeration).
package com.dravivo.systemwideinterfaces.core

import com.dravivo.systemwideinterfaces.core.meta.IMetaEnumeration

trait IDataType {
  def getType: String
  /** The enumeration of an enumeration type; null for other types. */
  def getEnumeration: IMetaEnumeration
}
