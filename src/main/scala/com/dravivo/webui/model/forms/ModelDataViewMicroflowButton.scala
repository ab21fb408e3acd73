/*
 * Control-bar button element that holds one annotated property, the settings for the microflow run
 * on click, and returns it unchanged from its getter.
 */
package com.dravivo.webui.model.forms

import java.{util => ju}

import com.dravivo.modelstorage.{ModelProperty, ModelElement => Element}

class ModelDataViewMicroflowButton(id: ju.UUID, container: Element) extends ModelDataViewControlBarButton(id, container) {
  /**
   * Builds the element with a null id.
   */
  def this(container: Element) = this(null, container)

  @ModelProperty(name = "OnClickMicroflowSettings") protected var onClickMicroflowSettings: ModelMicroflowSettings = null

  def getOnClickMicroflowSettings: ModelMicroflowSettings = onClickMicroflowSettings

}
