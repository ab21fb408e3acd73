/*
 * Form base with no page-only settings: it has just the inherited name and top-level widgets.
 */
package com.dravivo.webui.model.forms

import java.util.UUID

import com.dravivo.modelstorage.{ModelElement, ModelElementImpl, ModelProperty}

class ModelSnippet(id: UUID, container: ModelElement) extends ModelFormBase(id, container) {
  def this(container: ModelElement) = this(null, container)
}
