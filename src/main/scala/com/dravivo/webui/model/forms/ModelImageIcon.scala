/*
 * Icon variant that holds an image URL as a String model property; getImageUrl returns null until
 * it is set.
 */
package com.dravivo.webui.model.forms;

import com.dravivo.modelstorage.{ModelElement, ModelProperty}
import java.util.UUID

class ModelImageIcon(id: UUID, container: ModelElement) extends ModelIcon(id, container) {
  @ModelProperty(name="ImageUrl")
  protected var imageUrl: String = _

  def getImageUrl: String = imageUrl
  def this(container: ModelElement) {
    this(null, container);
  }
}
