/*
 * Widget property that pairs a value element with a reference to its property type.
 */
package com.dravivo.webui.model.customwidgets

import java.util.UUID

import com.dravivo.modelstorage.{ModelElement, ModelElementImpl, ModelProperty}

class ModelWidgetProperty(id: UUID, container: ModelElement) extends ModelElementImpl(id, container) {
  @ModelProperty(name = "Value")
  protected var value: ModelWidgetValue = _
  /**
   * The only field here marked isPointer; like Value, it starts null and this class defines no
   * setter for it.
   */
  @ModelProperty(name = "TypePointer", isPointer = true)
  protected var typePointer: ModelWidgetPropertyType = _

  def this(container: ModelElement) = {
    this(null, container)
  }

  def getValue: ModelWidgetValue = {
    value
  }

  def getTypePointer: ModelWidgetPropertyType = {
    typePointer
  }
}
