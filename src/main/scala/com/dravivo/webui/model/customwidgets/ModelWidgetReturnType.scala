/*
 * Describes a return type as a model element: an enum kind, a list flag and an entity property
 * string, each bound through @ModelProperty and read back through getters.
 */
package com.dravivo.webui.model.customwidgets

import java.util.UUID

import com.dravivo.modelstorage.{ModelElement, ModelElementImpl, ModelProperty}

class ModelWidgetReturnType(id: UUID, container: ModelElement) extends ModelElementImpl(id, container) {
  def this(container: ModelElement) = this(null, container)

  @ModelProperty(name = "Type")
  protected var _type: ModelWidgetReturnTypeEnum = _

  /**
   * Declared as Boolean = _, isList starts as false.
   */
  @ModelProperty(name = "IsList")
  protected var isList: Boolean = _

  @ModelProperty(name = "EntityProperty")
  protected var entityProperty: String = _

  def getType: ModelWidgetReturnTypeEnum = _type

  def getIsList: Boolean = isList

  def getEntityProperty: String = entityProperty
}
