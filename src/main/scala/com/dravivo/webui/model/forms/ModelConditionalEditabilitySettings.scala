/*
 * Editability settings made of a list of conditions and an attribute name string.
 * ModelConditionalVisibilitySettings extends this class, so visibility settings also carry these
 * conditions and this attribute.
 */
package com.dravivo.webui.model.forms

import java.util

import com.dravivo.model.enumerations.ModelCondition
import com.dravivo.modelstorage.{
  ModelElement, ModelElementImpl, ModelProperty
}

class ModelConditionalEditabilitySettings(id: util.UUID, container: ModelElement) extends ModelElementImpl(id, container) {

  @ModelProperty(name = "Conditions", elementType=classOf[ModelCondition])
  protected var conditions: util.List[ModelCondition] = new util.ArrayList()
  @ModelProperty(name = "Attribute")
  protected var attribute: String = _

  def this(container: ModelElement) = {
    this(null, container)
  }

  /**
   * Returns a read-only view of the live condition list, which starts empty.
   */
  def getConditions: util.List[ModelCondition] = {
    util.Collections.unmodifiableList(conditions)
  }

  def getAttribute: String = {
    attribute
  }
}
