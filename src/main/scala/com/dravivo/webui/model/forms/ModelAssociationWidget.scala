/*
 * Abstract base for association-bound form widgets. It adds three stored settings: the selector
 * source, the popup form settings and the on-change microflow settings. They have getters but no
 * setters, and each reads null until the model fills it.
 */
package com.dravivo.webui.model.forms

import java.util.UUID

import com.dravivo.modelstorage.{ModelElement, ModelProperty}

abstract class ModelAssociationWidget(id : UUID, container : ModelElement) extends ModelMemberWidget(id, container) {

  /**
   * Auxiliary constructor for callers that have only a container; it passes a null id on to the
   * primary constructor.
   */
  def this(container : ModelElement) {
    this(null, container)
  }

  @ModelProperty(name = "SelectorSource")
  protected var selectorSource : ModelSelectorSource = _

  @ModelProperty(name = "PopupFormSettings")
  protected var popupFormSettings : ModelFormSettings = _

  @ModelProperty(name = "OnChangeMicroflowSettings")
  protected var onChangeMicroflowSettings : ModelMicroflowSettings = _

  def getSelectorSource = {
    selectorSource
  }

  def getPopupFormSettings = {
    popupFormSettings
  }

  def getOnChangeMicroflowSettings = {
    onChangeMicroflowSettings
  }
}
