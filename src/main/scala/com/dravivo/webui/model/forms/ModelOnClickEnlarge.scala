/*
 * On-click behavior variant with no properties, so its class alone identifies the behavior.
 */
package com.dravivo.webui.model.forms

import java.util.UUID

import com.dravivo.modelstorage.ModelElement

class ModelOnClickEnlarge(id: UUID, container: ModelElement) extends ModelOnClickBehavior(id, container) {

  def this(container: ModelElement) = this(null, container)

}
