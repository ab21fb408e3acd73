/*
 * An association-based data source for list views that adds a sort bar, a list of search attribute
 * names and an XPath constraint string.
 */
package com.dravivo.webui.model.forms

import java.util.UUID

import com.dravivo.modelstorage.{ModelElement, ModelProperty}

class ModelListViewSource(id: UUID, container: ModelElement) extends ModelAssociationSource(id, container) {

  def this(container: ModelElement) = this(null, container)

  @ModelProperty(name = "SortBar") protected var sortBar: ModelGridSortBar = _
  /**
   * Starts as an empty list, and the getter hands out a read-only view of it.
   */
  @ModelProperty(name = "SearchAttributes", elementType = classOf[String]) protected var searchAttributes: java.util.List[String] = new java.util.ArrayList[String]()
  @ModelProperty(name = "XPathConstraint") protected var xPathConstraint: String = _

  def getSortBar: ModelGridSortBar = { sortBar }
  def getSearchAttributes: java.util.List[String] = { java.util.Collections.unmodifiableList(searchAttributes) }
  def getXPathConstraint: String = { xPathConstraint }

}
