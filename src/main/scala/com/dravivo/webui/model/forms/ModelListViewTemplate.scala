/*
 * A single list view template wrapping one optional widget; the list view reads that widget when
 * it gathers its child widgets.
 */
package com.dravivo.webui.model.forms

import java.util.UUID

import com.dravivo.modelstorage.{ModelElement, ModelElementImpl, ModelProperty}

class ModelListViewTemplate(id: UUID, container: ModelElement) extends ModelElementImpl(id, container) {

  def this(container: ModelElement) = this(null, container)

  @ModelProperty(name = "Widget") protected var widget: ModelWidget = _

  def getWidget: ModelWidget = { widget }

}
