/*
 * Abstract parent for action model elements; its one-argument constructor passes null as the
 * storage id.
 */
package com.dravivo.webui.model.forms;

import com.dravivo.modelstorage.{ModelElement, ModelElementImpl}
import java.util.UUID

abstract class ModelActionBase(id: UUID, container: ModelElement) extends ModelElementImpl(id, container) {
  def this(container: ModelElement) {
    this(null, container);
  }
}
