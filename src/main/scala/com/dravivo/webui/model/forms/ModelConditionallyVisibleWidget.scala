/*
 * Abstract widget base that adds conditional visibility settings, read from the model property of
 * that name.
 */
package com.dravivo.webui.model.forms

import java.util.UUID

import com.dravivo.modelstorage.{ModelElement, ModelElementImpl, ModelProperty}

abstract class ModelConditionallyVisibleWidget(id: UUID, container: ModelElement) extends ModelWidget(id, container) {
  /**
   * Starts as null because of the underscore initializer, and the getter returns it as it is, so
   * callers must expect null.
   */
  @ModelProperty(name = "ConditionalVisibilitySettings")
  protected var conditionalVisibilitySettings: ModelConditionalVisibilitySettings = _

  def this(container: ModelElement) = this(null, container)

  def getConditionalVisibilitySettings: ModelConditionalVisibilitySettings = conditionalVisibilitySettings
}
