/*
 * Subclass of ModelMobileButton that adds no properties; the one-argument constructor supplies a
 * null id.
 */
package com.dravivo.webui.model.forms

import java.util.UUID

import com.dravivo.modelstorage.ModelElement

class ModelSidebarToggleButton(id: UUID, container: ModelElement) extends ModelMobileButton(id, container) {
  def this(container: ModelElement) = this(null, container)
}
