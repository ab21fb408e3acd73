/*
 * Model element that describes one offline table by its name and a list of index strings.
 */
package com.dravivo.webui.model.forms

import java.util
import java.util.UUID
import com.dravivo.modelstorage.{ModelElement, ModelElementImpl, ModelProperty}

class ModelOfflineSchemaTable(id: UUID, container: ModelElement) extends ModelElementImpl(id, container) {

  @ModelProperty(name = "Name") protected var name: String = _
  @ModelProperty(name = "Indexes", elementType = classOf[String])
  protected var indexes: util.List[String] = new util.ArrayList[String]()

  def this(container: ModelElement) = this(null, container)

  def getName: String = name
  /**
   * Returns a read-only view, so adding through it throws UnsupportedOperationException.
   */
  def getIndexes: util.List[String] = util.Collections.unmodifiableList(indexes)
}
