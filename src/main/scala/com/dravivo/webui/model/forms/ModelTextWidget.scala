/*
 * Abstract base that adds one MaxLength Int property, 0 when unset, to
 * ModelInputWidgetWithPlaceholder; ModelTextBox and ModelTextArea extend it.
 */
package com.dravivo.webui.model.forms

import java.util.UUID

import com.dravivo.modelstorage.{ModelElement,ModelProperty}

abstract class ModelTextWidget(id: UUID, container: ModelElement) extends ModelInputWidgetWithPlaceholder(id, container) {
  def this(container: ModelElement) = this(null, container)

  @ModelProperty(name = "MaxLength")
  protected var maxLength: Int = _

  def getMaxLength: Int = maxLength
}
