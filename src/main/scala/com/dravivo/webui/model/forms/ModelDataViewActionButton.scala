/*
 * Data-view control-bar button adding no properties; it inherits the TabIndex property, and the
 * short constructor passes a null id.
 */
package com.dravivo.webui.model.forms;

import com.dravivo.modelstorage.ModelElement
import java.util.UUID

class ModelDataViewActionButton(id: UUID, container: ModelElement) extends ModelDataViewControlBarButton(id, container) {
  def this(container: ModelElement) {
    this(null, container);
  }
}
