/*
 * Model element that pairs a widget with an action. Both start null and are read back unchanged
 * through their getters, so an item may carry either one, both or neither.
 */
package com.dravivo.webui.model.forms

import com.dravivo.modelstorage.ModelProperty
import java.util.UUID

import com.dravivo.modelstorage.ModelElementImpl
import com.dravivo.modelstorage.ModelElement

class ModelNavigationListItem(id: UUID, container: ModelElement) extends ModelElementImpl(id, container) {

  def this(container: ModelElement) = this(null, container)

  @ModelProperty(name="Widget")
  protected var widget : ModelWidget = null

  @ModelProperty(name="Action")
  protected var action : ModelActionBase = null

  def getWidget : ModelWidget = {
    return widget
  }

  def getAction : ModelActionBase = {
    return action
  }

}
