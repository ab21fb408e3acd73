/*
 * Grid source model for a query: a constraint string plus three context settings. Each is stored
 * in an annotated protected field and read through a getter, with no setters.
 */
package com.dravivo.webui.model.forms

import java.util.Collections
import com.dravivo.modelstorage.ModelProperty
import java.util.List
import java.util.ArrayList
import java.util.UUID

import com.dravivo.modelstorage.ModelElement

class ModelQuerySource(id: UUID, container: ModelElement) extends ModelGridBaseSource(id, container) {

  def this(container: ModelElement) = this(null, container)

  @ModelProperty(name="XPathConstraint")
  protected var xPathConstraint : String = null

  /**
   * Boolean flags start false rather than null, so their getters always return a value even when
   * nothing was stored.
   */
  @ModelProperty(name="ApplyContext")
  protected var applyContext : Boolean = false

  @ModelProperty(name="RemoveAllFromContext")
  protected var removeAllFromContext : Boolean = false

  @ModelProperty(name="RemoveFromContextIds", elementType=classOf[String])
  protected var removeFromContextIds : List[String] = new ArrayList

  def getXPathConstraint : String = {
    return xPathConstraint
  }

  def getApplyContext : Boolean = {
    return applyContext
  }

  def getRemoveAllFromContext : Boolean = {
    return removeAllFromContext
  }

  /**
   * Returns a read-only view: writes through it throw, while later changes to the field's list
   * still show.
   */
  def getRemoveFromContextIds : List[String] = {
    return Collections.unmodifiableList(removeFromContextIds)
  }

}
