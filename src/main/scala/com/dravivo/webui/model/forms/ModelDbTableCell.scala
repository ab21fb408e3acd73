/*
 * Table cell element that pairs one widget with its grid placement (left column index, top row
 * index, width and height), each an annotated property with a getter.
 */
package com.dravivo.webui.model.forms

import java.{util => ju}

import com.dravivo.modelstorage.{ModelElementImpl, ModelProperty, ModelElement => Element}

class ModelDbTableCell(id: ju.UUID, container: Element) extends ModelElementImpl(id, container) {
  def this(container: Element) = this(null, container)

  @ModelProperty(name = "Widget") protected var widget: ModelWidget = null
  /**
   * Integer placement fields start at 0, so an unset cell reads as column 0, row 0 with zero width
   * and height.
   */
  @ModelProperty(name = "LeftColumnIndex") protected var leftColumnIndex: Int = 0
  @ModelProperty(name = "TopRowIndex") protected var topRowIndex: Int = 0
  @ModelProperty(name = "Width") protected var width: Int = 0
  @ModelProperty(name = "Height") protected var height: Int = 0

  def getWidget: ModelWidget = widget

  def getLeftColumnIndex: Int = leftColumnIndex

  def getTopRowIndex: Int = topRowIndex

  def getWidth: Int = width

  def getHeight: Int = height

}
