/*
 * Adds stored on-click microflow settings to the grid control bar button, exposed through a plain
 * getter.
 */
package com.dravivo.webui.model.forms

import java.{util => ju}

import com.dravivo.modelstorage.{ModelProperty, ModelElement => Element}

class ModelGridMicroflowButton(id: ju.UUID, container: Element) extends ModelGridControlBarButton(id, container) {
  /**
   * Container-only constructor hands a null id to the primary one.
   */
  def this(container: Element) = this(null, container)

  /**
   * Stays null until set; the getter returns that null unchanged.
   */
  @ModelProperty(name = "OnClickMicroflowSettings") protected var onClickMicroflowSettings: ModelMicroflowSettings = null

  def getOnClickMicroflowSettings: ModelMicroflowSettings = onClickMicroflowSettings

}
