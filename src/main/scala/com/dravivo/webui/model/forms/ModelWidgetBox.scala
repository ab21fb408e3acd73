/*
 * Abstract subclass of ModelWidget that adds only constructors; the shorter one passes a null id.
 */
package com.dravivo.webui.model.forms

import java.util.UUID

import com.dravivo.modelstorage.ModelElement

abstract class ModelWidgetBox(id: UUID, container: ModelElement) extends ModelWidget(id, container) {
  def this(container: ModelElement) = this(null, container)
}
