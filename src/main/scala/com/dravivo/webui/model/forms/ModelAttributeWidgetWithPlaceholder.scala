/*
 * Abstract attribute widget that adds one placeholder text, stored under the model property name
 * Placeholder. getPlaceholder returns that text, or null until it is set.
 */
package com.dravivo.webui.model.forms

import java.util.UUID

import com.dravivo.model.texts.ModelText
import com.dravivo.modelstorage.{ModelElement, ModelProperty}

abstract class ModelAttributeWidgetWithPlaceholder(id : UUID, container : ModelElement) extends ModelAttributeWidget(id, container) {

  def this(container : ModelElement) {
    this(null, container)
  }

  @ModelProperty(name = "Placeholder")
  protected var placeholder : ModelText = _

  def getPlaceholder = {
    placeholder
  }
}
