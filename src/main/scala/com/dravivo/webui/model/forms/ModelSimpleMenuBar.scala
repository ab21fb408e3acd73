/*
 * Subclass of ModelMenuWidget with no properties of its own; the single-argument constructor
 * passes a null id.
 */
package com.dravivo.webui.model.forms

import java.util.UUID

import com.dravivo.modelstorage.ModelElement

class ModelSimpleMenuBar(id: UUID, container: ModelElement) extends ModelMenuWidget(id, container) {
  def this(container: ModelElement) = this(null, container)
}
