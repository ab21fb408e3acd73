/*
 * Abstract base for menu widgets that holds one menu source, tagged MenuSource, and exposes it
 * through a read-only getter.
 */
package com.dravivo.webui.model.forms

import java.util.UUID

import com.dravivo.modelstorage.{ModelElement, ModelProperty}

abstract class ModelMenuWidget(id: UUID, container: ModelElement) extends ModelWidget(id, container) {

  def this(container: ModelElement) = this(null, container)

  @ModelProperty(name = "MenuSource") protected var menuSource: ModelMenuSource = _

  def getMenuSource: ModelMenuSource = { menuSource }

}
