/*
 * Input widget with a placeholder that also holds formatting info as an annotated property, which
 * stays null until assigned and is returned as-is by its getter.
 */
package com.dravivo.webui.model.forms

import java.{util => ju}

import com.dravivo.model.forms.ModelFormattingInfo
import com.dravivo.modelstorage.{ModelProperty, ModelElement => Element}

class ModelDatePicker(id: ju.UUID, container: Element) extends ModelInputWidgetWithPlaceholder(id, container) {
  def this(container: Element) = this(null, container)

  @ModelProperty(name = "FormattingInfo") protected var formattingInfo: ModelFormattingInfo = null

  def getFormattingInfo: ModelFormattingInfo = formattingInfo

}
