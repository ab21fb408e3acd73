/*
 * A grid whose list of columns is filled through the Columns model property and handed out
 * read-only.
 */
package com.dravivo.webui.model.forms

import java.util.UUID

import com.dravivo.modelstorage.{ModelElement, ModelElementImpl, ModelProperty}

class ModelColumnGrid(id: UUID, container: ModelElement) extends ModelGrid(id, container) with ModelColumnGridExtension {
  @ModelProperty(name = "Columns", elementType = classOf[ModelGridColumn])
  protected var columns: java.util.List[ModelGridColumn] = new java.util.ArrayList

  def this(container: ModelElement) = this(null, container)

  /**
   * Adding or removing through the returned view throws UnsupportedOperationException, while
   * changes to the underlying list show through it.
   */
  def getColumns: java.util.List[ModelGridColumn] = java.util.Collections.unmodifiableList(columns)
}
