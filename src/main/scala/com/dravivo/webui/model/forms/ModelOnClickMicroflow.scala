/*
 * On-click behavior variant that carries one microflow settings property, which starts null and is
 * returned as stored by its getter.
 */
package com.dravivo.webui.model.forms

import com.dravivo.modelstorage.ModelProperty
import java.util.UUID

import com.dravivo.modelstorage.ModelElement

class ModelOnClickMicroflow(id: UUID, container: ModelElement) extends ModelOnClickBehavior(id, container) {

  def this(container: ModelElement) = this(null, container)

  @ModelProperty(name="MicroflowSettings")
  protected var microflowSettings : ModelMicroflowSettings = null

  def getMicroflowSettings : ModelMicroflowSettings = {
    return microflowSettings
  }

}
