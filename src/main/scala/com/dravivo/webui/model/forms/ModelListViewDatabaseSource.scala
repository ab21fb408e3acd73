/*
 * List view data source element that adds a sort bar, search attribute names and an XPath
 * constraint to the entity path source.
 */
package com.dravivo.webui.model.forms

import java.util
import java.util.UUID
import com.dravivo.modelstorage.{ModelElement, ModelProperty}

class ModelListViewDatabaseSource(id: UUID, container: ModelElement) extends ModelEntityPathSource(id, container) {

  @ModelProperty(name = "SortBar") protected var sortBar: ModelGridSortBar = _
  @ModelProperty(name = "SearchAttributes", elementType = classOf[String]) protected var searchAttributes: util.List[String] = new util.ArrayList[String]()
  @ModelProperty(name = "XPathConstraint") protected var xPathConstraint: String = _

  def this(container: ModelElement) = this(null, container)

  def getSortBar: ModelGridSortBar = sortBar
  /**
   * Callers get a read-only view that still reflects any later changes to the backing list.
   */
  def getSearchAttributes: util.List[String] = util.Collections.unmodifiableList(searchAttributes)
  def getXPathConstraint: String = xPathConstraint
}
