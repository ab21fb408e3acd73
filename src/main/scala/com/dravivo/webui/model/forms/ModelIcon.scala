/*
 * Abstract parent shared by the glyph and image icon elements; it adds nothing beyond a
 * constructor that passes a null id.
 */
package com.dravivo.webui.model.forms;

import com.dravivo.modelstorage.{ModelElement, ModelElementImpl}
import java.util.UUID

abstract class ModelIcon(id: UUID, container: ModelElement) extends ModelElementImpl(id, container) {
  def this(container: ModelElement) {
    this(null, container);
  }
}
