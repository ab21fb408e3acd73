/*
 * Adds no state over sortable entity-path sources; it groups the database sources and repeats the
 * container-only constructor.
 */
package com.dravivo.webui.model.forms

import java.util.UUID

import com.dravivo.modelstorage.ModelElement

abstract class ModelDatabaseSourceBase(id: UUID, container: ModelElement) extends ModelSortableEntityPathSource(id, container) {
  def this(container : ModelElement) {
    this(null, container)
  }
}
