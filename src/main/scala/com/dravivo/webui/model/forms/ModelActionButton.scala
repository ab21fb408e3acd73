/*
 * A button type that adds no members of its own; the container-only constructor passes a null id.
 */
package com.dravivo.webui.model.forms

import java.util.UUID
import com.dravivo.modelstorage.ModelElement

class ModelActionButton(id: UUID, container: ModelElement) extends ModelMobileButton(id, container) {
  def this(container: ModelElement) = this(null, container)
}
