/*
 * List view source that filters entities by an XPath constraint and may carry a search
 * configuration. It also has the sort bar it inherits from the sortable entity-path base.
 */
package com.dravivo.webui.model.forms

import com.dravivo.modelstorage.{ModelElement, ModelProperty}
import java.util.UUID

class ModelListViewXPathSource(id: UUID, container: ModelElement) extends ModelSortableEntityPathSource(id, container) {
  def this(container : ModelElement) {
    this(null, container)
  }

  @ModelProperty(name = "Search") protected var search: ModelListViewSearch = _
  @ModelProperty(name = "XPathConstraint") protected var xPathConstraint: String = _

  /**
   * Null when no search is stored, because the field defaults to null.
   */
  def getSearch: ModelListViewSearch = this.search

  def getXPathConstraint: String = this.xPathConstraint
}
