/*
 * Model element holding a fixed value, a dynamic flag and an attribute name, each stored as a
 * model property, with strings defaulting to empty.
 */
package com.dravivo.webui.model.forms

import java.util.UUID

import com.dravivo.modelstorage.{ModelElement, ModelElementImpl, ModelProperty}

/**
 * A fixed text, or the value of an attribute when dynamic.
 */
class ModelStaticOrDynamicString(id: UUID, container: ModelElement) extends ModelElementImpl(id, container) {
  @ModelProperty(name = "Value")
  protected var value: String = ""
  @ModelProperty(name = "IsDynamic")
  protected var isDynamicValue: Boolean = _
  @ModelProperty(name = "Attribute")
  protected var attribute: String = ""

  def this(container: ModelElement) = this(null, container)

  def getValue: String = value
  def getIsDynamic: Boolean = isDynamicValue
  /**
   * Returns the same flag as getIsDynamic.
   */
  def isDynamic: Boolean = isDynamicValue
  def getAttribute: String = attribute
  /**
   * Returns the same attribute string as getAttribute.
   */
  def getAttributePath(): String = attribute
}
