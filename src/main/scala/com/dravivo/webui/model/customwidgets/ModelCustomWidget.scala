/*
 * Custom form widget whose stored Type and Object properties are read through getters only; both
 * fields start as null, and this class defines no setter for them.
 */
package com.dravivo.webui.model.customwidgets

import java.util.UUID

import com.dravivo.modelstorage.{ModelElement, ModelProperty}
import com.dravivo.webui.model.forms.ModelWidget

class ModelCustomWidget(id: UUID, container: ModelElement) extends ModelWidget(id, container) {
  @ModelProperty(name = "Type")
  protected var _type: ModelCustomWidgetType = _
  @ModelProperty(name = "Object")
  protected var _object: ModelWidgetObject = _

  def this(container: ModelElement) = {
    this(null, container)
  }

  def getType: ModelCustomWidgetType = {
    _type
  }

  def getObject: ModelWidgetObject = {
    _object
  }
}
