/*
 * Mobile button model that adds two nullable annotated properties, each with a plain getter:
 * microflow settings for the click and a transition direction.
 */
package com.dravivo.webui.model.forms

import com.dravivo.modelstorage.ModelProperty
import java.util.UUID

import com.dravivo.modelstorage.ModelElement

class ModelMobileMicroflowButton(id: UUID, container: ModelElement) extends ModelMobileButton(id, container) {

  def this(container: ModelElement) = this(null, container)

  /**
   * Starts null and no method here assigns it, so callers of the getter must handle null.
   */
  @ModelProperty(name="OnClickMicroflowSettings")
  protected var onClickMicroflowSettings : ModelMicroflowSettings = null

  @ModelProperty(name="Transition")
  protected var transition : ModelTransitionDirection = null

  def getOnClickMicroflowSettings : ModelMicroflowSettings = {
    return onClickMicroflowSettings
  }

  def getTransition : ModelTransitionDirection = {
    return transition
  }

}
