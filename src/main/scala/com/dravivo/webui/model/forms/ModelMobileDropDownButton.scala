/*
 * Mobile button model that adds an ordered list of drop-down items to the inherited button
 * properties.
 */
package com.dravivo.webui.model.forms

import com.dravivo.modelstorage.ModelProperty
import java.util.Collections
import java.util.List
import java.util.ArrayList
import java.util.UUID

import com.dravivo.modelstorage.ModelElement

class ModelMobileDropDownButton(id: UUID, container: ModelElement) extends ModelMobileButton(id, container) {

  def this(container: ModelElement) = this(null, container)

  @ModelProperty(name="Items", elementType=classOf[ModelDropDownButtonItem])
  protected var items : List[ModelDropDownButtonItem] = new ArrayList

  /**
   * Returns a read-only view. Callers see later changes to the field's list, but adding or
   * removing through the view throws UnsupportedOperationException.
   */
  def getItems : List[ModelDropDownButtonItem] = {
    return Collections.unmodifiableList(items)
  }

}
