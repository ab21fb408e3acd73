// Stand-in for the host's data types: the type named by a model type string ("Decimal", "DateTime", ...).
package com.dravivo.basis.util

import com.dravivo.basis.component.LocalComponent
import com.dravivo.systemwideinterfaces.core.DataTypeEnum

class DataType(component: LocalComponent, typeString: String) {
  def getType: DataTypeEnum = DataTypeEnum.valueOf(typeString)
}
