/*
 * Abstract data source whose only stored property is an entity path string. ModelDataView turns
 * this path into a MetaObjectPath when it resolves child paths.
 */
package com.dravivo.webui.model.forms

import java.util.UUID

import com.dravivo.modelstorage.{ModelElement, ModelProperty}

abstract class ModelAssociationSource(id: UUID, container: ModelElement) extends ModelDataSource(id, container) {
  @ModelProperty(name = "EntityPath")
  protected var entityPath: String = _

  def this(container: ModelElement) = {
    this(null, container)
  }

  def getEntityPath: String = {
    entityPath
  }
}
