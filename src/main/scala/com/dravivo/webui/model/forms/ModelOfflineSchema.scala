/*
 * Model element that groups fetch instructions, table definitions and a role string. Both lists
 * start empty and are exposed only as read-only views.
 */
package com.dravivo.webui.model.forms

import java.util
import java.util.UUID
import com.dravivo.modelstorage.{ModelElement, ModelElementImpl, ModelProperty}

class ModelOfflineSchema(id: UUID, container: ModelElement) extends ModelElementImpl(id, container) {

  @ModelProperty(name = "FetchInstructions", elementType = classOf[ModelOfflineSchemaFetchInstruction])
  protected var fetchInstructions: util.List[ModelOfflineSchemaFetchInstruction] = new util.ArrayList[ModelOfflineSchemaFetchInstruction]()

  @ModelProperty(name = "Tables", elementType = classOf[ModelOfflineSchemaTable])
  protected var tables: util.List[ModelOfflineSchemaTable] = new util.ArrayList[ModelOfflineSchemaTable]()

  /**
   * Stays null until assigned, because the field uses the default initializer.
   */
  @ModelProperty(name = "Role") protected var role: String = _

  /**
   * Passes null as the id, which leaves its handling to the superclass constructor.
   */
  def this(container: ModelElement) = this(null, container)

  def getFetchInstructions: util.List[ModelOfflineSchemaFetchInstruction] = util.Collections.unmodifiableList(fetchInstructions)
  def getTables: util.List[ModelOfflineSchemaTable] = util.Collections.unmodifiableList(tables)
  def getRole: String = role
}
