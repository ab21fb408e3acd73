/*
 * Abstract widget base that adds only an auxiliary constructor passing a null id.
 */
package com.dravivo.webui.model.forms

import java.util.UUID

import com.dravivo.modelstorage._

abstract class ModelLabeledWidget(id: UUID, container: ModelElement) extends ModelConditionallyEditableWidget(id, container) {
  def this(container: ModelElement) = this(null, container)
}
