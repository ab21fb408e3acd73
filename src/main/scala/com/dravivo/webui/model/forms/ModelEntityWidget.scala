/*
 * Abstract conditionally visible widget bound to a data source; ModelGrid matches that source
 * against ModelAssociationSource to find the entity it shows.
 */
package com.dravivo.webui.model.forms

import java.util.UUID

import com.dravivo.modelstorage.{ModelElement, ModelElementImpl, ModelProperty}

abstract class ModelEntityWidget(id: UUID, container: ModelElement) extends ModelConditionallyVisibleWidget(id, container) {
  @ModelProperty(name = "DataSource")
  protected var dataSource: ModelDataSource = _

  def this(container: ModelElement) = this(null, container)

  def getDataSource: ModelDataSource = dataSource
}
