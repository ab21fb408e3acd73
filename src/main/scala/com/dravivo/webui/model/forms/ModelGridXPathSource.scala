/*
 * Grid data source built from an XPath constraint and three context flags, on top of the grid base
 * source. None of the four stored properties can be changed through this class's getters.
 */
package com.dravivo.webui.model.forms

import java.util

import com.dravivo.modelstorage.{ModelElement, ModelProperty}
import java.util.UUID

class ModelGridXPathSource(id: UUID, container: ModelElement) extends ModelGridBaseSource(id, container) {
  def this(container : ModelElement) {
    this(null, container)
  }

  @ModelProperty(name = "XPathConstraint")
  protected var xPathConstraint: String = _
  @ModelProperty(name = "ApplyContext")
  protected var applyContext: Boolean = _
  @ModelProperty(name = "RemoveAllFromContext")
  protected var removeAllFromContext: Boolean = _
  /**
   * Starts as an empty list, not null, so getRemoveFromContextIds can be called safely before
   * anything is loaded.
   */
  @ModelProperty(name = "RemoveFromContextIds", elementType = classOf[String])
  protected var removeFromContextIds: util.List[String ]= new util.ArrayList[String]

  def getXPathConstraint: String = this.xPathConstraint

  def getApplyContext: Boolean = this.applyContext

  def getRemoveAllFromContext: Boolean = this.removeAllFromContext

  /**
   * Returns a live read-only view of the list, not a copy. Later changes to the backing list show
   * through, and calling add or set on the view throws UnsupportedOperationException.
   */
  def getRemoveFromContextIds: util.List[String] = util.Collections.unmodifiableList(this.removeFromContextIds)
}
