/*
 * Offline data source that adds nothing beyond the entity path and the null-id constructor.
 */
package com.dravivo.webui.model.forms

import java.util.UUID
import com.dravivo.modelstorage.ModelElement

class ModelOfflineDatabaseSource(id: UUID, container: ModelElement) extends ModelEntityPathSource(id, container) {
  def this(container: ModelElement) = this(null, container)
}
