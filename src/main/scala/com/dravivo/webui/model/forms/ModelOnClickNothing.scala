/*
 * On-click behavior variant with no properties, distinguished from the others only by its class.
 */
package com.dravivo.webui.model.forms

import java.util.UUID

import com.dravivo.modelstorage.ModelElement

class ModelOnClickNothing(id: UUID, container: ModelElement) extends ModelOnClickBehavior(id, container) {

  def this(container: ModelElement) = this(null, container)

}
