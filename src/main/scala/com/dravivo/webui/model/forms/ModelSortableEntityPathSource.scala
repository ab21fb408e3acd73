/*
 * Abstract entity-path source that adds a sort bar setting. The database source base and the list
 * view XPath source both build on it, and getSortBar may return null.
 */
package com.dravivo.webui.model.forms

import java.util.UUID

import com.dravivo.modelstorage.{ModelElement, ModelProperty}

abstract class ModelSortableEntityPathSource(id: UUID, container: ModelElement) extends ModelEntityPathSource(id, container) {
  def this(container : ModelElement) {
    this(null, container)
  }

  @ModelProperty(name = "SortBar")
  protected var sortBar: ModelGridSortBar = _

  def getSortBar: ModelGridSortBar = sortBar
}
