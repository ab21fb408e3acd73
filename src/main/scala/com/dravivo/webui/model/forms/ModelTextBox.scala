/*
 * Text input model adding formatting info, an input mask string and a password flag on top of
 * ModelTextWidget, which supplies MaxLength. The fields are ModelProperty vars read by getters;
 * the flag starts false and the references null.
 */
package com.dravivo.webui.model.forms

import java.util.UUID

import com.dravivo.modelstorage.{ModelElement,ModelProperty}
import com.dravivo.model.forms.ModelFormattingInfo

class ModelTextBox(id: UUID, container: ModelElement) extends ModelTextWidget(id, container) {
  def this(container: ModelElement) = this(null, container)

  @ModelProperty(name = "FormattingInfo")
  protected var formattingInfo: ModelFormattingInfo = _

  @ModelProperty(name = "InputMask")
  protected var inputMask: String = _

  @ModelProperty(name = "IsPasswordBox")
  protected var isPasswordBox: Boolean = _

  def getFormattingInfo: ModelFormattingInfo = formattingInfo
  def getInputMask: String = inputMask
  def getIsPasswordBox: Boolean = isPasswordBox
}
