/*
 * Menu widget model that declares no properties of its own beyond the inherited ones.
 */
package com.dravivo.webui.model.forms

import java.util.UUID

import com.dravivo.modelstorage.ModelElement

class ModelNavigationTree(id: UUID, container: ModelElement) extends ModelMenuWidget(id, container) {

  def this(container: ModelElement) = this(null, container)

}
