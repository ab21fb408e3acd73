/*
 * Element wrapping one ModelWidget under the Widget property, exposed by a getter and null until
 * assigned.
 */
package com.dravivo.webui.model.forms

import java.util.UUID

import com.dravivo.modelstorage.{ModelElement,ModelProperty,ModelElementImpl}

class ModelTemplateGridContents(id: UUID, container: ModelElement) extends ModelElementImpl(id, container) {
  def this(container: ModelElement) = this(null, container)

  @ModelProperty(name = "Widget")
  protected var widget: ModelWidget = _

  def getWidget: ModelWidget = widget
}
