/*
 * Abstract base for buttons placed on a grid control bar; it adds no state to the captioned
 * control bar button.
 */
package com.dravivo.webui.model.forms

import java.util.UUID

import com.dravivo.modelstorage.{ModelElement, ModelElementImpl, ModelProperty}

abstract class ModelGridControlBarButton(id: UUID, container: ModelElement) extends ModelControlBarButton(id, container) {
  def this(container: ModelElement) = this(null, container)
}
