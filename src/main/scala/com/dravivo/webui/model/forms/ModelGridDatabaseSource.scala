/*
 * Grid data source element that holds an XPath constraint, two context flags and a list of string
 * ids, each read through a getter. The id list is handed out only as a read-only view.
 */
package com.dravivo.webui.model.forms

import java.util
import java.util.UUID
import com.dravivo.modelstorage.{ModelElement, ModelProperty}

class ModelGridDatabaseSource(id: UUID, container: ModelElement) extends ModelGridBaseSource(id, container) {

  @ModelProperty(name = "XPathConstraint") protected var xPathConstraint: String = _

  @ModelProperty(name = "ApplyContext") protected var applyContext: Boolean = _
  @ModelProperty(name = "RemoveAllFromContext") protected var removeAllFromContext: Boolean = _
  /**
   * Starts as an empty list, so the getter returns an empty view rather than null when nothing was
   * stored.
   */
  @ModelProperty(name = "RemoveFromContextIds", elementType = classOf[String]) protected var removeFromContextIds: util.List[String] = new util.ArrayList[String]()

  def this(container: ModelElement) = this(null, container)

  def getXPathConstraint: String = xPathConstraint
  def getApplyContext: Boolean = applyContext
  def getRemoveAllFromContext: Boolean = removeAllFromContext
  def getRemoveFromContextIds: util.List[String] = util.Collections.unmodifiableList(removeFromContextIds)
}
