/*
 * Property type that holds a single value type, read through getValueType; the field starts null
 * and this class defines no setter for it.
 */
package com.dravivo.webui.model.customwidgets

import java.util.UUID

import com.dravivo.modelstorage.{ModelElement, ModelElementImpl, ModelProperty}

class ModelWidgetPropertyType(id: UUID, container: ModelElement) extends ModelElementImpl(id, container) {
  @ModelProperty(name = "ValueType")
  protected var valueType: ModelWidgetValueType = _

  def this(container: ModelElement) = {
    this(null, container)
  }

  def getValueType: ModelWidgetValueType = {
    valueType
  }
}
