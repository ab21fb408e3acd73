/*
 * Abstract base for the on-click behavior models; it adds no properties and defines only the
 * shared constructors.
 */
package com.dravivo.webui.model.forms

import java.util.UUID

import com.dravivo.modelstorage.ModelElementImpl
import com.dravivo.modelstorage.ModelElement

abstract class ModelOnClickBehavior(id: UUID, container: ModelElement) extends ModelElementImpl(id, container) {

  def this(container: ModelElement) = this(null, container)

}
