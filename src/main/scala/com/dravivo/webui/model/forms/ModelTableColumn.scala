/*
 * Table column element with no properties beyond its base; the one-argument constructor passes a
 * null id.
 */
package com.dravivo.webui.model.forms

import java.util.UUID

import com.dravivo.modelstorage.{ModelElement,ModelElementImpl}

class ModelTableColumn(id: UUID, container: ModelElement) extends ModelElementImpl(id, container) {
  def this(container: ModelElement) = this(null, container)
}
