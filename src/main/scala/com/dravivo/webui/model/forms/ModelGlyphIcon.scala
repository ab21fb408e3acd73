/*
 * Icon variant that holds the icon class as a String model property and returns null from
 * getIconClass until it is set.
 */
package com.dravivo.webui.model.forms;

import com.dravivo.modelstorage.{ModelElement, ModelProperty}
import java.util.UUID

class ModelGlyphIcon(id: UUID, container: ModelElement) extends ModelIcon(id, container) {
  @ModelProperty(name="IconClass")
  protected var iconClass: String = _

  def getIconClass: String = iconClass
  def this(container: ModelElement) {
    this(null, container);
  }
}
