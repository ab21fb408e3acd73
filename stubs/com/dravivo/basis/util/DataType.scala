// Stand-in for the host's data types: the type named by a model type string ("Decimal", "DateTime", ...).
package com.dravivo.basis.util

import com.dravivo.basis.component.LocalComponent
import com.dravivo.systemwideinterfaces.core.IDataType.DataTypeEnum

class DataType(component: LocalComponent, typeString: String) {
  /** The kind of a model type name, in any case ("DateTime" is Datetime). */
  def getType: DataTypeEnum = DataTypeEnum.values.find(_.name.equalsIgnoreCase(typeString))
    .getOrElse(throw new IllegalArgumentException("No data type '" + typeString + "'"))
}
