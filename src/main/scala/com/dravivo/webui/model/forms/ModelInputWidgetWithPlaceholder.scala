/*
 * Extends the input widget base with one placeholder text, held in the field tagged Placeholder
 * and read through its getter.
 */
package com.dravivo.webui.model.forms

import java.util.UUID

import com.dravivo.model.texts.ModelText
import com.dravivo.modelstorage.{ModelElement, ModelProperty}

abstract class ModelInputWidgetWithPlaceholder(id: UUID, container: ModelElement) extends ModelInputWidget(id, container) {

  def this(container: ModelElement) = this(null, container)

  @ModelProperty(name = "Placeholder") protected var placeholder: ModelText = _

  def getPlaceholder: ModelText = { placeholder }

}
