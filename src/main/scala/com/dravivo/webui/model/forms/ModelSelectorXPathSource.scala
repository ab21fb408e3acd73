/*
 * Selector source driven by an XPath constraint, with its own sort bar and the same three context
 * properties as the grid XPath source. It exposes every field only through getters.
 */
package com.dravivo.webui.model.forms

import java.util

import com.dravivo.modelstorage.{ModelElement, ModelProperty}
import java.util.UUID

class ModelSelectorXPathSource(id: UUID, container: ModelElement) extends ModelSelectorSource(id, container) {
  def this(container : ModelElement) {
    this(null, container)
  }

  @ModelProperty(name = "SortBar")
  protected var sortBar: ModelGridSortBar = _
  @ModelProperty(name = "XPathConstraint")
  protected var xPathConstraint: String = _
  /**
   * Like the other Boolean flags, this defaults to false when the model leaves it unset.
   */
  @ModelProperty(name = "ApplyContext")
  protected var applyContext: Boolean = _
  @ModelProperty(name = "RemoveAllFromContext")
  protected var removeAllFromContext: Boolean = _
  @ModelProperty(name = "RemoveFromContextIds", elementType = classOf[String])
  protected var removeFromContextIds: util.List[String]= new util.ArrayList[String]

  def getSortBar: ModelGridSortBar = this.sortBar

  def getXPathConstraint: String = this.xPathConstraint

  def getApplyContext: Boolean = this.applyContext

  def getRemoveAllFromContext: Boolean = this.removeAllFromContext

  /**
   * Returns an unmodifiable view of the backing list, not a copy, so later changes to the field's
   * list are visible through it.
   */
  def getRemoveFromContextIds: util.List[String] = util.Collections.unmodifiableList(this.removeFromContextIds)
}
