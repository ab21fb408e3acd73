/*
 * A mobile button subtype with no fields or behavior of its own beyond the mobile button base.
 */
package com.dravivo.webui.model.forms

import java.util.UUID

import com.dravivo.modelstorage.ModelElement

class ModelMobileBackButton(id: UUID, container: ModelElement) extends ModelMobileButton(id, container) {

  def this(container: ModelElement) = this(null, container)
}
