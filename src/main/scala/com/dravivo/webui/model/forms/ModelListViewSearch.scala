/*
 * Holds a list view's search paths as a string-list model property that starts empty rather than
 * null.
 */
package com.dravivo.webui.model.forms

import java.util

import com.dravivo.modelstorage.{ModelElement, ModelElementImpl, ModelProperty}
import java.util.UUID

class ModelListViewSearch(id: UUID, container: ModelElement) extends ModelElementImpl(id, container) {
  def this(container : ModelElement) {
    this(null, container)
  }

  @ModelProperty(name = "SearchPaths", elementType = classOf[String])
  protected var searchPaths: util.List[String]= new util.ArrayList[String]

  /**
   * Returns a read-only view of the list; add or remove on it throws
   * UnsupportedOperationException.
   */
  def getSearchPaths: util.List[String] = util.Collections.unmodifiableList(this.searchPaths)
}
