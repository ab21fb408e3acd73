/*
 * Describes a custom widget type by its object type and a widget id string; both fields start null
 * and the getters return them as they stand, so callers must allow null.
 */
package com.dravivo.webui.model.customwidgets

import java.util.UUID

import com.dravivo.modelstorage.{ModelElement, ModelElementImpl, ModelProperty}

class ModelCustomWidgetType(id: UUID, container: ModelElement) extends ModelElementImpl(id, container) {
  @ModelProperty(name = "ObjectType")
  protected var objectType: ModelWidgetObjectType = _
  @ModelProperty(name = "WidgetId")
  protected var widgetId: String = _

  def this(container: ModelElement) = {
    this(null, container)
  }

  def getObjectType: ModelWidgetObjectType = {
    objectType
  }

  def getWidgetId: String = {
    widgetId
  }
}
