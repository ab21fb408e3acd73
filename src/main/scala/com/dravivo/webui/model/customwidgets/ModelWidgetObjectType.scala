/*
 * Widget object type that owns the list of property types its objects can carry; the list starts
 * empty rather than null.
 */
package com.dravivo.webui.model.customwidgets

import java.util

import com.dravivo.modelstorage.{
  ModelElement, ModelElementImpl, ModelProperty
}

class ModelWidgetObjectType(id: util.UUID, container: ModelElement) extends ModelElementImpl(id, container) {
  @ModelProperty(name = "PropertyTypes", elementType=classOf[ModelWidgetPropertyType])
  protected var propertyTypes: util.List[ModelWidgetPropertyType] = new util.ArrayList()

  def this(container: ModelElement) = {
    this(null, container)
  }

  /**
   * Returns a read-only view, so callers see later changes to the list but cannot change it
   * themselves.
   */
  def getPropertyTypes: util.List[ModelWidgetPropertyType] = {
    util.Collections.unmodifiableList(propertyTypes)
  }
}
