/*
 * Abstract data source element that adds an entity path property; the path stays null until a
 * value is assigned.
 */
package com.dravivo.webui.model.forms

import java.util.UUID
import com.dravivo.modelstorage.{ModelElement, ModelProperty}

abstract class ModelEntityPathSource(id: UUID, container: ModelElement) extends ModelDataSource(id, container) {

  @ModelProperty(name = "EntityPath") protected var entityPath: String = _

  def this(container: ModelElement) = this(null, container)

  def getEntityPath: String = entityPath
}
