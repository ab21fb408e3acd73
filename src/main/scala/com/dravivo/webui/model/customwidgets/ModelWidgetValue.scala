/*
 * Widget value that holds nested widget objects, a pointer to its value type, and entity and
 * attribute path strings. ModelWidgetObject holds ModelWidgetProperty entries whose values are of
 * this type, so objects and values can nest to any depth.
 */
package com.dravivo.webui.model.customwidgets

import java.util

import com.dravivo.modelstorage.{
  ModelElement, ModelElementImpl, ModelProperty
}

class ModelWidgetValue(id: util.UUID, container: ModelElement) extends ModelElementImpl(id, container) {
  @ModelProperty(name = "Objects", elementType=classOf[ModelWidgetObject])
  protected var objects: util.List[ModelWidgetObject] = new util.ArrayList()
  @ModelProperty(name = "TypePointer", isPointer = true)
  protected var typePointer: ModelWidgetValueType = _
  @ModelProperty(name = "EntityPath")
  protected var entityPath: String = _
  @ModelProperty(name = "AttributePath")
  protected var attributePath: String = _

  def this(container: ModelElement) = {
    this(null, container)
  }

  /**
   * Returns a read-only view of a list that starts empty, whereas the two path strings start null.
   */
  def getObjects: util.List[ModelWidgetObject] = {
    util.Collections.unmodifiableList(objects)
  }

  def getTypePointer: ModelWidgetValueType = {
    typePointer
  }

  def getEntityPath: String = {
    entityPath
  }

  def getAttributePath: String = {
    attributePath
  }
}
