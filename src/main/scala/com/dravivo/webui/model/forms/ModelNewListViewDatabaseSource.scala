/*
 * Database-backed list view source that adds a search configuration stored under Search. Unlike
 * the XPath list view source, it holds no constraint string.
 */
package com.dravivo.webui.model.forms

import java.util.UUID

import com.dravivo.modelstorage.{ModelElement, ModelProperty}

class ModelNewListViewDatabaseSource(id: UUID, container: ModelElement) extends ModelDatabaseSourceBase(id, container) {
  def this(container : ModelElement) {
    this(null, container)
  }

  @ModelProperty(name = "Search")
  protected var search: ModelListViewSearch = _

  def getSearch: ModelListViewSearch = {
    return this.search
  }
}
