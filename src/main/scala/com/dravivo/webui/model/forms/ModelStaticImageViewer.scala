/*
 * Form widget model holding one image string, declared as the model property "Image", with a
 * read-only getter.
 */
package com.dravivo.webui.model.forms

import java.util.UUID

import com.dravivo.modelstorage.{ModelElement,ModelProperty}

class ModelStaticImageViewer(id: UUID, container: ModelElement) extends ModelConditionallyVisibleWidget(id, container) {
  /**
   * Convenience constructor that passes null as the id.
   */
  def this(container: ModelElement) = this(null, container)

  @ModelProperty(name = "Image")
  protected var image: String = _

  /**
   * Returns null until an image has been set.
   */
  def getImage: String = image
}
