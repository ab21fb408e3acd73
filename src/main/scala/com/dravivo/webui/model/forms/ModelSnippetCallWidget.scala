/*
 * Widget that carries one ModelSnippetCall under the FormCall property and exposes it through a
 * getter; the field starts null.
 */
package com.dravivo.webui.model.forms

import java.util.UUID

import com.dravivo.modelstorage.{ModelElement,ModelProperty}

class ModelSnippetCallWidget(id: UUID, container: ModelElement) extends ModelWidget(id, container) {
  def this(container: ModelElement) = this(null, container)

  @ModelProperty(name = "FormCall")
  protected var formCall: ModelSnippetCall = _

  def getFormCall: ModelSnippetCall = formCall
}
