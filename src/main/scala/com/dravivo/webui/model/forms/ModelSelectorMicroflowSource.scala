/*
 * Selector source model whose only property of its own is a data source microflow settings object,
 * which starts null and is returned as stored by its single getter.
 */
package com.dravivo.webui.model.forms

import com.dravivo.modelstorage.ModelProperty
import java.util.UUID

import com.dravivo.modelstorage.ModelElement

class ModelSelectorMicroflowSource(id: UUID, container: ModelElement) extends ModelSelectorSource(id, container) {

  def this(container: ModelElement) = this(null, container)

  @ModelProperty(name="DataSourceMicroflowSettings")
  protected var dataSourceMicroflowSettings : ModelMicroflowSettings = null

  def getDataSourceMicroflowSettings : ModelMicroflowSettings = {
    return dataSourceMicroflowSettings
  }

}
