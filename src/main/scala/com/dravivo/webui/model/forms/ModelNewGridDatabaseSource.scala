/*
 * Database source for the new grid that adds one search bar setting to the sortable database base.
 * getSearchBar returns null until the setting is filled.
 */
package com.dravivo.webui.model.forms

import java.util.UUID

import com.dravivo.modelstorage.{ModelElement, ModelProperty}

class ModelNewGridDatabaseSource(id: UUID, container: ModelElement) extends ModelDatabaseSourceBase(id, container) {
  def this(container : ModelElement) {
    this(null, container)
  }

  @ModelProperty(name = "SearchBar")
  protected var searchBar: ModelSearchBar = _

  def getSearchBar: ModelSearchBar = searchBar
}
