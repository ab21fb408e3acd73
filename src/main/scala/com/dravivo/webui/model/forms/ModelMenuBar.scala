/*
 * A menu widget with nothing beyond the menu source it inherits from its base.
 */
package com.dravivo.webui.model.forms

import java.util.UUID

import com.dravivo.modelstorage.ModelElement

class ModelMenuBar(id: UUID, container: ModelElement) extends ModelMenuWidget(id, container) {

  def this(container: ModelElement) = this(null, container)
}
