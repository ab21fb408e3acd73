/*
 * Widget model subclass that adds no properties to the inherited widget base.
 */
package com.dravivo.webui.model.forms

import java.util.UUID

import com.dravivo.modelstorage.ModelElement

class ModelPlaceholder(id: UUID, container: ModelElement) extends ModelWidget(id, container) {

  def this(container: ModelElement) = this(null, container)

}
