/*
 * Widget object that owns a list of widget property elements, which starts empty rather than null.
 */
package com.dravivo.webui.model.customwidgets

import java.util

import com.dravivo.modelstorage.{
  ModelElement, ModelElementImpl, ModelProperty
}

class ModelWidgetObject(id: util.UUID, container: ModelElement) extends ModelElementImpl(id, container) {
  @ModelProperty(name = "Properties", elementType=classOf[ModelWidgetProperty])
  protected var properties: util.List[ModelWidgetProperty] = new util.ArrayList()

  def this(container: ModelElement) = {
    this(null, container)
  }

  /**
   * Returns a read-only view of the live list, so later changes to the list show through but add
   * or remove calls throw UnsupportedOperationException.
   */
  def getProperties: util.List[ModelWidgetProperty] = {
    util.Collections.unmodifiableList(properties)
  }
}
