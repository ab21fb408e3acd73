/*
 * Action element with no properties of its own; the short constructor passes null as the id.
 */
package com.dravivo.webui.model.forms;

import com.dravivo.modelstorage.ModelElement
import java.util.UUID

class ModelNoAction(id: UUID, container: ModelElement) extends ModelActionBase(id, container) {
  def this(container: ModelElement) {
    this(null, container);
  }
}
