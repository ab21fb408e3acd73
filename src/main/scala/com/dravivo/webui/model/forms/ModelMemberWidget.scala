/*
 * Abstract input widget tied to a model element; it keeps a string "AttributePath" model property
 * and exposes it through a getter.
 */
package com.dravivo.webui.model.forms

import java.util.UUID

import com.dravivo.modelstorage.{ModelElement, ModelProperty}

abstract class ModelMemberWidget(id : UUID, container : ModelElement) extends ModelInputWidget(id, container) {

  def this(container : ModelElement) {
    // Delegates to the primary constructor with a null id, so the superclass receives no id.
    this(null, container)
  }

  /**
   * Null until populated, so getAttributePath may return null.
   */
  @ModelProperty(name = "AttributePath")
  protected var attributePath : String = _

  def getAttributePath = {
    attributePath
  }
}
