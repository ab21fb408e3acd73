/*
 * Model element that holds an ordered list of control bar items under the property name NewButtons
 * and exposes it only through a read-only view.
 */
package com.dravivo.webui.model.forms

import com.dravivo.modelstorage.ModelProperty
import java.util.Collections
import java.util.ArrayList
import java.util.List
import java.util.UUID

import com.dravivo.modelstorage.ModelElementImpl
import com.dravivo.modelstorage.ModelElement

class ModelSearchBar(id: UUID, container: ModelElement) extends ModelElementImpl(id, container) {

  def this(container: ModelElement) = this(null, container)

  /**
   * Initialized to an empty ArrayList so the getter can wrap it without a null check.
   */
  @ModelProperty(name="NewButtons", elementType=classOf[ModelControlBarItem])
  protected var newButtons : List[ModelControlBarItem] = new ArrayList

  def getNewButtons : List[ModelControlBarItem] = {
    return Collections.unmodifiableList(newButtons)
  }

}
