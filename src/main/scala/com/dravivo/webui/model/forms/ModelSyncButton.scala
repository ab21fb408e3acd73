/*
 * Mobile button subtype that adds no state, only a constructor that takes the container alone.
 */
package com.dravivo.webui.model.forms

import java.util.UUID

import com.dravivo.modelstorage.ModelElement;

class ModelSyncButton(id: UUID, container: ModelElement) extends ModelMobileButton(id, container) {
  def this(container : ModelElement) {
    this(null, container)
  }
}
