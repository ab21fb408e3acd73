/*
 * Selector source model that holds a sort bar, a constraint string, a list of ConstrainedBy
 * strings and three context settings. All are annotated protected fields with getters and no
 * setters.
 */
package com.dravivo.webui.model.forms

import com.dravivo.modelstorage.ModelProperty
import java.util.Collections
import java.util.List
import java.util.ArrayList
import java.util.UUID

import com.dravivo.modelstorage.ModelElement

class ModelSelectorDatabaseSource(id: UUID, container: ModelElement) extends ModelSelectorSource(id, container) {

  def this(container: ModelElement) = this(null, container)

  @ModelProperty(name="SortBar")
  protected var sortBar : ModelGridSortBar = null

  @ModelProperty(name="XPathConstraint")
  protected var xPathConstraint : String = null

  /**
   * Both string lists start as empty ArrayLists, so their getters return empty read-only views
   * rather than failing when nothing was stored.
   */
  @ModelProperty(name="ConstrainedBy", elementType=classOf[String])
  protected var constrainedBy : List[String] = new ArrayList

  @ModelProperty(name="ApplyContext")
  protected var applyContext : Boolean = false

  /**
   * removeAllFromContext and removeFromContextIds are stored independently. Nothing in this class
   * keeps them consistent, so readers must decide how a true flag and a non-empty id list combine.
   */
  @ModelProperty(name="RemoveAllFromContext")
  protected var removeAllFromContext : Boolean = false

  @ModelProperty(name="RemoveFromContextIds", elementType=classOf[String])
  protected var removeFromContextIds : List[String] = new ArrayList

  def getSortBar : ModelGridSortBar = {
    return sortBar
  }

  def getXPathConstraint : String = {
    return xPathConstraint
  }

  def getConstrainedBy : List[String] = {
    return Collections.unmodifiableList(constrainedBy)
  }

  def getApplyContext : Boolean = {
    return applyContext
  }

  def getRemoveAllFromContext : Boolean = {
    return removeAllFromContext
  }

  def getRemoveFromContextIds : List[String] = {
    return Collections.unmodifiableList(removeFromContextIds)
  }

}
