/*
 * Holds one key and caption pair as a model element, with both fields bound through @ModelProperty
 * under "_Key" and "Caption" and read back through plain getters.
 */
package com.dravivo.webui.model.customwidgets

import java.util.UUID

import com.dravivo.modelstorage.{ModelElement, ModelElementImpl, ModelProperty}

class ModelWidgetEnumerationValue(id: UUID, container: ModelElement) extends ModelElementImpl(id, container) {
  def this(container: ModelElement) = this(null, container)

  @ModelProperty(name = "_Key")
  protected var _Key: String = _

  @ModelProperty(name = "Caption")
  protected var caption: String = _

  def get_Key: String = _Key

  def getCaption: String = caption
}
