/*
 * Abstract base for selector widgets such as ModelReferenceSelector. It holds the selector source,
 * popup form settings, change-microflow settings, an attribute path and an editable setting. Each
 * starts null and its getter returns it as stored.
 */
package com.dravivo.webui.model.forms

import com.dravivo.modelstorage.ModelProperty
import java.util.UUID

import com.dravivo.modelstorage.ModelElement

abstract class ModelSelectorBase(id: UUID, container: ModelElement) extends ModelConditionallyEditableWidget(id, container) {

  def this(container: ModelElement) = this(null, container)

  @ModelProperty(name="SelectorSource")
  protected var selectorSource : ModelSelectorSource = null

  @ModelProperty(name="PopupFormSettings")
  protected var popupFormSettings : ModelFormSettings = null

  @ModelProperty(name="OnChangeMicroflowSettings")
  protected var onChangeMicroflowSettings : ModelMicroflowSettings = null

  /**
   * A plain string; nothing in this class parses or validates the path.
   */
  @ModelProperty(name="AttributePath")
  protected var attributePath : String = null

  /**
   * Not a Boolean but an enum value that starts null, so an element that was never given one has
   * no editable value at all.
   */
  @ModelProperty(name="Editable")
  protected var editable : ModelEditableEnum = null

  def getSelectorSource : ModelSelectorSource = {
    return selectorSource
  }

  def getPopupFormSettings : ModelFormSettings = {
    return popupFormSettings
  }

  def getOnChangeMicroflowSettings : ModelMicroflowSettings = {
    return onChangeMicroflowSettings
  }

  def getAttributePath : String = {
    return attributePath
  }

  def getEditable : ModelEditableEnum = {
    return editable
  }

}
