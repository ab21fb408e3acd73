/*
 * Holds a table name and an XPath string as two model properties, each read through its getter and
 * null until set.
 */
package com.dravivo.webui.model.forms;

import com.dravivo.modelstorage.{ModelElement, ModelElementImpl, ModelProperty}
import java.util.UUID

class ModelOfflineSchemaFetchInstruction(id: UUID, container: ModelElement) extends ModelElementImpl(id, container) {
  @ModelProperty(name="TableName")
  protected var tableName: String = _

  @ModelProperty(name="XPath")
  protected var xPath: String = _

  def getTableName: String = tableName
  def getXPath: String = xPath

  def this(container: ModelElement) {
    this(null, container);
  }
}
