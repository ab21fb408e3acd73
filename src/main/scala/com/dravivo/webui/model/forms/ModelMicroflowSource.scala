/*
 * A data source defined by one set of microflow settings, kept under the MicroflowSettings
 * property and read through a single getter.
 */
package com.dravivo.webui.model.forms

import java.util.UUID

import com.dravivo.modelstorage.{ModelElement, ModelProperty}

class ModelMicroflowSource(id: UUID, container: ModelElement) extends ModelDataSource(id, container) {

  def this(container: ModelElement) = this(null, container)

  @ModelProperty(name = "MicroflowSettings") protected var microflowSettings: ModelMicroflowSettings = _

  def getMicroflowSettings: ModelMicroflowSettings = { microflowSettings }

}
