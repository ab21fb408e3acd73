/*
 * Grid control bar button that runs a client action, kept as the "Action" model property; the
 * action is null until the model sets one.
 */
package com.dravivo.webui.model.forms

import java.util.UUID

import com.dravivo.modelstorage.{ModelElement, ModelElementImpl, ModelProperty}

class ModelGridActionButton(id: UUID, container: ModelElement) extends ModelGridControlBarButton(id, container) {
  @ModelProperty(name = "Action")
  protected var action: ModelClientAction = _

  def this(container: ModelElement) = this(null, container)

  def getAction(): ModelClientAction = action
}
