/*
 * Holds one attribute path as the "AttributePath" model property; ModelClientTemplate prefixes it
 * with the enclosing data view's path.
 */
package com.dravivo.webui.model.forms

import java.util.UUID

import com.dravivo.modelstorage.{ModelElement, ModelElementImpl, ModelProperty}

class ModelClientTemplateParameter(id: UUID, container: ModelElement) extends ModelElementImpl(id, container) {

  def this(container: ModelElement) = this(null, container)

  /**
   * Starts as null; holds a path relative to the data container, without the leading data-view
   * step.
   */
  @ModelProperty(name = "AttributePath")
  protected var attributePath: String = _

  def getAttributePath: String = attributePath

}
