/*
 * Input widget element for a radio button group that adds no fields of its own.
 */
package com.dravivo.webui.model.forms

import java.util.UUID
import com.dravivo.modelstorage.ModelElement

class ModelRadioButtonGroup(id: UUID, container: ModelElement) extends ModelInputWidget(id, container) {
  def this(container: ModelElement) = this(null, container)
}
