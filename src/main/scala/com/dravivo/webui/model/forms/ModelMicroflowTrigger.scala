/*
 * A trigger that carries the microflow settings for its click event, stored under
 * OnClickMicroflowSettings and returned by its only getter.
 */
package com.dravivo.webui.model.forms

import java.util.UUID

import com.dravivo.modelstorage.{ModelElement, ModelProperty}

class ModelMicroflowTrigger(id: UUID, container: ModelElement) extends ModelTrigger(id, container) {

  def this(container: ModelElement) = this(null, container)

  @ModelProperty(name = "OnClickMicroflowSettings") protected var onClickMicroflowSettings: ModelMicroflowSettings = _

  def getOnClickMicroflowSettings: ModelMicroflowSettings = { onClickMicroflowSettings }

}
