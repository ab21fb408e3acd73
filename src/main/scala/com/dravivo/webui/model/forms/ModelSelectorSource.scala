/*
 * Abstract model element with no fields of its own; the one-argument constructor passes a null id
 * to the primary constructor.
 */
package com.dravivo.webui.model.forms

import java.util.UUID

import com.dravivo.modelstorage.{ModelElement,ModelElementImpl}

abstract class ModelSelectorSource(id: UUID, container: ModelElement) extends ModelElementImpl(id, container) {
  def this(container: ModelElement) = this(null, container)
}
