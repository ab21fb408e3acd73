/*
 * Abstract parent for data-view control-bar buttons that adds one TabIndex model property, read
 * through getTabIndex.
 */
package com.dravivo.webui.model.forms;

import com.dravivo.modelstorage.{ModelElement, ModelProperty}
import java.util.UUID

abstract class ModelDataViewControlBarButton(id: UUID, container: ModelElement) extends ModelControlBarButton(id, container) {
  /**
   * The field is bound to the TabIndex model property and reads as 0 until it is set.
   */
  @ModelProperty(name="TabIndex")
  protected var tabIndex: Int = _

  def getTabIndex: Int = tabIndex
  def this(container: ModelElement) {
    this(null, container);
  }
}
