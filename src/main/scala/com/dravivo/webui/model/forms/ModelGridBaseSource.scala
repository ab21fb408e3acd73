/*
 * Abstract base for grid sources that extends the association source with a sort bar, a search
 * bar, the search bar type and a wait-for-search flag, all annotated properties read through
 * getters.
 */
package com.dravivo.webui.model.forms

import java.{util => ju}

import com.dravivo.modelstorage.{ModelProperty, ModelElement => Element}

abstract class ModelGridBaseSource(id: ju.UUID, container: Element) extends ModelAssociationSource(id, container) {
  def this(container: Element) = this(null, container)

  @ModelProperty(name = "SortBar") protected var sortBar: ModelGridSortBar = null
  @ModelProperty(name = "SearchBar") protected var searchBar: ModelSearchBar = null
  @ModelProperty(name = "SearchBarType") protected var searchBarType: ModelSearchBarTypeEnum = null
  /**
   * Starts as false when the property is not set.
   */
  @ModelProperty(name = "WaitForSearch") protected var waitForSearch: Boolean = false

  def getSortBar: ModelGridSortBar = sortBar

  def getSearchBar: ModelSearchBar = searchBar

  def getSearchBarType: ModelSearchBarTypeEnum = searchBarType

  def getWaitForSearch: Boolean = waitForSearch

}
