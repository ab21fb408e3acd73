/*
 * Abstract widget that adds one stored attribute path string on top of the conditionally editable
 * widget layer; the path starts null.
 */
package com.dravivo.webui.model.forms

import java.util.UUID

import com.dravivo.modelstorage.{ModelElement, ModelProperty}

abstract class ModelAttributeWidget(id: UUID, container: ModelElement) extends ModelConditionallyEditableWidget(id, container) {

  @ModelProperty(name = "AttributePath")
  protected var attributePath: String = _

  def this(container: ModelElement) = {
    this(null, container)
  }

  def getAttributePath: String = {
    attributePath
  }
}
