/*
 * Model element holding a form name and an ordered list of call arguments, both declared as
 * ModelProperty fields. The argument list starts empty rather than null, while the form name is
 * null until assigned; getters expose both without copying.
 */
package com.dravivo.webui.model.forms

import java.util.UUID
import java.util.Collections

import com.dravivo.modelstorage.{ModelElement,ModelProperty,ModelElementImpl}

class ModelSnippetCall(id: UUID, container: ModelElement) extends ModelElementImpl(id, container) {
  def this(container: ModelElement) = this(null, container)

  @ModelProperty(name = "Arguments", elementType = classOf[ModelFormCallArgument])
  protected var arguments: java.util.List[ModelFormCallArgument] = new java.util.ArrayList[ModelFormCallArgument]()

  @ModelProperty(name = "Form")
  protected var form: String = _

  /**
   * Returns a read-only view over the live list, so callers see later changes but get an
   * UnsupportedOperationException if they try to add or remove through it.
   */
  def getArguments: java.util.List[ModelFormCallArgument] = Collections.unmodifiableList(arguments)
  def getForm: String = form
}
