/*
 * A data source subtype that adds no fields or behavior beyond the data source base.
 */
package com.dravivo.webui.model.forms

import java.util.UUID

import com.dravivo.modelstorage.ModelElement

class ModelListenTargetSource(id: UUID, container: ModelElement) extends ModelDataSource(id, container) {

  def this(container: ModelElement) = this(null, container)
}
