/*
 * Grid source model variant that adds no properties to the inherited grid base source.
 */
package com.dravivo.webui.model.forms

import java.util.UUID

import com.dravivo.modelstorage.ModelElement

class ModelReferenceSetSource(id: UUID, container: ModelElement) extends ModelGridBaseSource(id, container) {

  def this(container: ModelElement) = this(null, container)

}
