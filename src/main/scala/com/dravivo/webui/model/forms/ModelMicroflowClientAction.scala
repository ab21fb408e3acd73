/*
 * Client action that calls a microflow. The call's settings are held as a nested
 * ModelMicroflowSettings element under the "MicroflowSettings" property, which is null until set.
 */
package com.dravivo.webui.model.forms

import java.util.UUID

import com.dravivo.modelstorage.{ModelElement, ModelElementImpl, ModelProperty}

class ModelMicroflowClientAction(id: UUID, container: ModelElement) extends ModelClientAction(id, container) {
  @ModelProperty(name = "MicroflowSettings")
  protected var microflowSettings: ModelMicroflowSettings = _

  def this(container: ModelElement) = this(null, container)

  def getMicroflowSettings: ModelMicroflowSettings = microflowSettings
}
