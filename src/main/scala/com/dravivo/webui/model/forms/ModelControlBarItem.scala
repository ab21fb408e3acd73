/*
 * Common abstract base of control bar items, so that buttons and search fields can share one Items
 * list.
 */
package com.dravivo.webui.model.forms

import java.util.UUID

import com.dravivo.modelstorage.{ModelElement, ModelElementImpl, ModelProperty}

abstract class ModelControlBarItem(id: UUID, container: ModelElement) extends ModelElementImpl(id, container) {
  def this(container: ModelElement) = this(null, container)
}
