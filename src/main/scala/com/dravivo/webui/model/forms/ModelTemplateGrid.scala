/*
 * Grid that holds a template contents element and a column count, which is 1 by default.
 */
package com.dravivo.webui.model.forms

import java.util.UUID

import com.dravivo.modelstorage.{ModelElement, ModelElementImpl, ModelProperty}

class ModelTemplateGrid(id: UUID, container: ModelElement) extends ModelGrid(id, container) {
  @ModelProperty(name = "Contents")
  protected var contents: ModelTemplateGridContents = _
  @ModelProperty(name = "NumberOfColumns")
  protected var numberOfColumns: Int = 1

  def this(container: ModelElement) = this(null, container)

  def getContents: ModelTemplateGridContents = contents
  def getNumberOfColumns: Int = numberOfColumns

  /**
   * Reports the template's single widget as its only child. Null contents, or contents without a
   * widget, yield an empty list, so walks over the widget tree stop here.
   */
  override def getChildWidgets: List[ModelWidget] = Option(contents).flatMap(c => Option(c.getWidget)).toList
}
