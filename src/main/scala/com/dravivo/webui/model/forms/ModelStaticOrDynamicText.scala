package com.dravivo.webui.model.forms

import java.util.UUID

import com.dravivo.modelstorage.{ModelElement,ModelProperty,ModelElementImpl}
import com.dravivo.model.texts.ModelText

class ModelStaticOrDynamicText(id: UUID, container: ModelElement) extends ModelElementImpl(id, container) {
  def this(container: ModelElement) = this(null, container)

  @ModelProperty(name = "Value")
  protected var value: ModelText = _

  /**
   * Defaults to false. Value and Attribute are stored side by side, and nothing here keeps only
   * one of them filled.
   */
  @ModelProperty(name = "IsDynamic")
  protected var isDynamic: Boolean = _

  @ModelProperty(name = "Attribute")
  protected var attribute: String = _

  def getValue: ModelText = value
  def getIsDynamic: Boolean = isDynamic
  def getAttribute: String = attribute
}
