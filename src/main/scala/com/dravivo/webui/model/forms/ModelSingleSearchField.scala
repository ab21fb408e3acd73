/*
 * Search field on one attribute, named by its attribute path string, which is empty rather than
 * null until the model sets it.
 */
package com.dravivo.webui.model.forms

import java.util.UUID

import com.dravivo.modelstorage.{ModelElement, ModelElementImpl, ModelProperty}

class ModelSingleSearchField(id: UUID, container: ModelElement) extends ModelSearchField(id, container) {
  @ModelProperty(name = "AttributePath")
  protected var attributePath: String = ""

  def this(container: ModelElement) = this(null, container)

  def getAttributePath: String = attributePath
}
