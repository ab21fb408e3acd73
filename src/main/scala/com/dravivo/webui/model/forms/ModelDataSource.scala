/*
 * Abstract base for data sources with no stored properties of its own; ModelAssociationSource is
 * one subclass.
 */
package com.dravivo.webui.model.forms

import java.util.UUID

import com.dravivo.modelstorage.{ModelElement, ModelElementImpl}

abstract class ModelDataSource(id: UUID, container: ModelElement) extends ModelElementImpl(id, container) {
  def this(container: ModelElement) = {
    this(null, container)
  }
}
