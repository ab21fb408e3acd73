/*
 * Model element that keeps a list of control-bar items under the NewButtons property and a single
 * item referenced as a pointer under CloseButtonPointer, exposing both through getters.
 */
package com.dravivo.webui.model.forms

import java.util

import com.dravivo.modelstorage.{
  ModelElement, ModelElementImpl, ModelProperty
}

class ModelDataViewControlBar(id: util.UUID, container: ModelElement) extends ModelElementImpl(id, container) {
  @ModelProperty(name = "NewButtons", elementType=classOf[ModelControlBarItem])
  protected var newButtons: util.List[ModelControlBarItem] = new util.ArrayList()
  /**
   * Both properties use ModelControlBarItem, but only this one is flagged isPointer. It is null
   * when unset.
   */
  @ModelProperty(name = "CloseButtonPointer", isPointer = true)
  protected var closeButtonPointer: ModelControlBarItem = _

  def this(container: ModelElement) = {
    this(null, container)
  }

  /**
   * Wraps the list in a read-only view, so callers cannot add or remove buttons, though later
   * changes to newButtons still show through it.
   */
  def getNewButtons: util.List[ModelControlBarItem] = {
    util.Collections.unmodifiableList(newButtons)
  }

  def getCloseButtonPointer: ModelControlBarItem = {
    closeButtonPointer
  }
}
