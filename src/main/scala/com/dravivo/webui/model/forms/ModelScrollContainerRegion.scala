/*
 * Models one scroll container region: the widget it holds and its size mode and size, each a
 * tagged model property with a getter.
 */
package com.dravivo.webui.model.forms

import java.util.UUID

import com.dravivo.modelstorage._

class ModelScrollContainerRegion(id: UUID, container: ModelElement) extends ModelElementImpl(id, container) {

  def this(container: ModelElement) = this(null, container)

  @ModelProperty(name = "Widget")
  protected var widget: ModelWidget = null

  @ModelProperty(name = "SizeMode")
  protected var sizeMode: ModelSizeMode = null

  @ModelProperty(name = "Size")
  protected var size: Int = 0

  def getWidget = widget

  def getSizeMode = sizeMode

  def getSize = size
}
