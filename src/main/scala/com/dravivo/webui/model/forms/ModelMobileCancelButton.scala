/*
 * Concrete button model that adds nothing to the inherited mobile button properties and getters.
 */
package com.dravivo.webui.model.forms

import java.util.UUID

import com.dravivo.modelstorage.ModelElement

class ModelMobileCancelButton(id: UUID, container: ModelElement) extends ModelMobileButton(id, container) {

  def this(container: ModelElement) = this(null, container)

}
