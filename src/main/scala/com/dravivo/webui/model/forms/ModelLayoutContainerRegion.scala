/*
 * One region of a layout container, holding an optional widget, a size mode and an integer size.
 * The container reads this widget when it lists its children.
 */
package com.dravivo.webui.model.forms

import java.util.UUID

import com.dravivo.modelstorage.{ModelElement, ModelElementImpl, ModelProperty}

class ModelLayoutContainerRegion(id: UUID, container: ModelElement) extends ModelElementImpl(id, container) {

  def this(container: ModelElement) = this(null, container)

  @ModelProperty(name = "Widget") protected var widget: ModelWidget = _
  @ModelProperty(name = "SizeMode") protected var sizeMode: ModelSizeMode = _
  @ModelProperty(name = "Size") protected var size: Int = _

  def getWidget: ModelWidget = { widget }
  def getSizeMode: ModelSizeMode = { sizeMode }
  def getSize: Int = { size }

}
