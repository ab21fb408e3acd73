/*
 * Search field that holds a lower and an upper bound as strings, both empty by default; the
 * caption comes from ModelSearchField.
 */
package com.dravivo.webui.model.forms

import java.util.UUID

import com.dravivo.modelstorage.{ModelElement, ModelElementImpl, ModelProperty}

class ModelRangeSearchField(id: UUID, container: ModelElement) extends ModelSearchField(id, container) {
  @ModelProperty(name = "LowerBound")
  protected var lowerBound: String = ""
  @ModelProperty(name = "UpperBound")
  protected var upperBound: String = ""

  def this(container: ModelElement) = this(null, container)

  def getLowerBound: String = lowerBound
  def getUpperBound: String = upperBound
}
