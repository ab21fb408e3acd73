/*
 * A menu source that names its menu by a plain string, held under the Menu property and read
 * through a getter.
 */
package com.dravivo.webui.model.forms

import java.util.UUID

import com.dravivo.modelstorage.{ModelElement, ModelProperty}

class ModelMenuDocumentSource(id: UUID, container: ModelElement) extends ModelMenuSource(id, container) {

  def this(container: ModelElement) = this(null, container)

  @ModelProperty(name = "Menu") protected var menu: String = _

  def getMenu: String = { menu }

}
