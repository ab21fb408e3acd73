/*
 * A conditionally visible widget inside a container element; its "Content" model property holds a
 * client template, which getContent returns unchanged, with no other logic.
 */
package com.dravivo.webui.model.forms

import java.util.UUID

import com.dravivo.modelstorage.{ModelElement, ModelProperty}

class ModelDynamicText(id: UUID, container: ModelElement) extends ModelConditionallyVisibleWidget(id, container) {
  def this(container: ModelElement) = this(null, container)

  /**
   * Null until assigned, so getContent may return null.
   */
  @ModelProperty(name = "Content")
  protected var content: ModelClientTemplate = _

  def getContent: ModelClientTemplate = content

}
