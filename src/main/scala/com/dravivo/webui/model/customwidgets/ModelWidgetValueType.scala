/*
 * Value type element with an enum kind, read by getType, and an entity property string. The field
 * is named _type because type is a Scala keyword.
 */
package com.dravivo.webui.model.customwidgets

import java.util.UUID

import com.dravivo.modelstorage.{ModelElement, ModelElementImpl, ModelProperty}

class ModelWidgetValueType(id: UUID, container: ModelElement) extends ModelElementImpl(id, container) {
  @ModelProperty(name = "Type")
  protected var _type: ModelWidgetValueTypeEnum = _
  @ModelProperty(name = "EntityProperty")
  protected var entityProperty: String = _

  def this(container: ModelElement) = {
    this(null, container)
  }

  def getType: ModelWidgetValueTypeEnum = {
    _type
  }

  def getEntityProperty: String = {
    entityProperty
  }
}
