/*
 * Client action that opens a link. Its address is a ModelStaticOrDynamicString, either fixed text
 * or an attribute's value, and it is null until the model sets it.
 */
package com.dravivo.webui.model.forms

import java.util.UUID

import com.dravivo.modelstorage.{ModelElement, ModelElementImpl, ModelProperty}

class ModelOpenLinkClientAction(id: UUID, container: ModelElement) extends ModelClientAction(id, container) {
  @ModelProperty(name = "Address")
  protected var address: ModelStaticOrDynamicString = _

  def this(container: ModelElement) = this(null, container)

  def getAddress(): ModelStaticOrDynamicString = address
}
