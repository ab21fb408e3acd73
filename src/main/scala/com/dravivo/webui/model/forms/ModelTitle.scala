/*
 * Subclass of ModelConditionallyVisibleWidget with no properties of its own; the one-argument
 * constructor passes a null id.
 */
package com.dravivo.webui.model.forms

import java.util.UUID

import com.dravivo.modelstorage.ModelElement

class ModelTitle(id: UUID, container: ModelElement) extends ModelConditionallyVisibleWidget(id, container) {
  def this(container: ModelElement) = this(null, container)
}
