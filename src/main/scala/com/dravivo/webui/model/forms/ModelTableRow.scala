/*
 * Table row element holding only a ConditionalVisibilitySettings reference, null until assigned
 * and read through its getter; ModelTable keeps these in its Rows list.
 */
package com.dravivo.webui.model.forms

import java.util.UUID

import com.dravivo.modelstorage.{ModelElement,ModelProperty,ModelElementImpl}

class ModelTableRow(id: UUID, container: ModelElement) extends ModelElementImpl(id, container) {
  def this(container: ModelElement) = this(null, container)

  @ModelProperty(name = "ConditionalVisibilitySettings")
  protected var conditionalVisibilitySettings: ModelConditionalVisibilitySettings = _

  def getConditionalVisibilitySettings: ModelConditionalVisibilitySettings = conditionalVisibilitySettings
}
