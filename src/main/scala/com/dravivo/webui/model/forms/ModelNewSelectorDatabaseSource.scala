/*
 * Selector source for database data that adds no properties, only the container-only constructor.
 */
package com.dravivo.webui.model.forms

import java.util.UUID

import com.dravivo.modelstorage.ModelElement;

class ModelNewSelectorDatabaseSource(id: UUID, container: ModelElement) extends ModelSelectorSource(id, container) {
  def this(container : ModelElement) {
    this(null, container)
  }
}
