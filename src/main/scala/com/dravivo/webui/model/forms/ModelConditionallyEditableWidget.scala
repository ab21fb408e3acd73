/*
 * Abstract widget layer that adds one optional editability settings element on top of conditional
 * visibility. ModelAttributeWidget builds on this layer, and the getter returns null when no
 * settings are set.
 */
package com.dravivo.webui.model.forms

import java.util.UUID

import com.dravivo.modelstorage.{ModelElement, ModelProperty}

abstract class ModelConditionallyEditableWidget(id: UUID, container: ModelElement) extends ModelConditionallyVisibleWidget(id, container) {
  @ModelProperty(name = "ConditionalEditabilitySettings")
  protected var conditionalEditabilitySettings: ModelConditionalEditabilitySettings = _

  def this(container: ModelElement) = {
    this(null, container)
  }

  def getConditionalEditabilitySettings: ModelConditionalEditabilitySettings = {
    conditionalEditabilitySettings
  }

}
