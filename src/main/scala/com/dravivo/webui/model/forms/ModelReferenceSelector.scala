/*
 * Reference selector model that adds five things to the inherited selector properties: a required
 * flag with its message, go-to form settings, formatting info and a render mode.
 */
package com.dravivo.webui.model.forms

import com.dravivo.modelstorage.ModelProperty
import com.dravivo.model.texts.ModelText
import java.util.UUID

import com.dravivo.modelstorage.ModelElement
import com.dravivo.model.forms.ModelFormattingInfo

class ModelReferenceSelector(id: UUID, container: ModelElement) extends ModelSelectorBase(id, container) {

  def this(container: ModelElement) = this(null, container)

  @ModelProperty(name="RequiredMessage")
  protected var requiredMessage : ModelText = null

  @ModelProperty(name="GotoFormSettings")
  protected var gotoFormSettings : ModelFormSettings = null

  @ModelProperty(name="FormattingInfo")
  protected var formattingInfo : ModelFormattingInfo = null

  /**
   * Starts false, while requiredMessage starts null. A caller that reads the message after finding
   * required true must still allow for null.
   */
  @ModelProperty(name="Required")
  protected var required : Boolean = false

  @ModelProperty(name="RenderMode")
  protected var renderMode : ModelReferenceSelectorRenderModeType = null

  def getRequiredMessage : ModelText = {
    return requiredMessage
  }

  def getGotoFormSettings : ModelFormSettings = {
    return gotoFormSettings
  }

  def getFormattingInfo : ModelFormattingInfo = {
    return formattingInfo
  }

  def getRequired : Boolean = {
    return required
  }

  def getRenderMode : ModelReferenceSelectorRenderModeType = {
    return renderMode
  }

}
