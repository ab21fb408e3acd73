package com.dravivo.webui.model.forms

import java.util.UUID

import com.dravivo.modelstorage.{ModelElement, ModelElementImpl, ModelProperty}

/**
 * The buttons and other items of a grid control bar; older code names the list "new buttons".
 */
class ModelGridControlBar(id: UUID, container: ModelElement) extends ModelElementImpl(id, container) {
  @ModelProperty(name = "Items", elementType = classOf[ModelControlBarItem])
  protected var items: java.util.List[ModelControlBarItem] = new java.util.ArrayList

  def this(container: ModelElement) = this(null, container)

  def getItems: java.util.List[ModelControlBarItem] = java.util.Collections.unmodifiableList(items)
  def getNewButtons: java.util.List[ModelControlBarItem] = getItems
}
