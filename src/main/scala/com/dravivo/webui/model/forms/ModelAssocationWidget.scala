/*
 * Abstract base for association widgets that holds three model properties, selector source, popup
 * form settings and on-change microflow settings, and exposes each through a read-only getter.
 */
package com.dravivo.webui.model.forms

import java.util.UUID

import com.dravivo.modelstorage.{ModelElement, ModelProperty}

abstract class ModelAssocationWidget(id: UUID, container: ModelElement) extends ModelMemberWidget(id, container) {

  /**
   * Initialised with `_`, so each of these fields is null until assigned, and its getter returns
   * null until then.
   */
  @ModelProperty(name = "SelectorSource")
  protected var selectorSource: ModelSelectorSource = _

  @ModelProperty(name = "PopupFormSettings")
  protected var popupFormSettings: ModelFormSettings = _

  @ModelProperty(name = "OnChangeMicroflowSettings")
  protected var onChangeMicroflowSettings: ModelMicroflowSettings = _

  /**
   * Delegates to the primary constructor with a null id.
   */
  def this(container: ModelElement) {
    this(null, container)
  }

  def getSelectorSource: ModelSelectorSource = selectorSource

  def getPopupFormSettings: ModelFormSettings = popupFormSettings

  def getOnChangeMicroflowSettings: ModelMicroflowSettings = onChangeMicroflowSettings

}
