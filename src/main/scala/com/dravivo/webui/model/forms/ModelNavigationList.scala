/*
 * Conditionally visible widget model that holds an ordered list of navigation list items and
 * exposes it only as a read-only view.
 */
package com.dravivo.webui.model.forms

import com.dravivo.modelstorage.ModelProperty
import java.util.Collections
import java.util.ArrayList
import java.util.List
import java.util.UUID

import com.dravivo.modelstorage.ModelElement

class ModelNavigationList(id: UUID, container: ModelElement) extends ModelConditionallyVisibleWidget(id, container) {

  def this(container: ModelElement) = this(null, container)

  /**
   * Starts as an empty list rather than null, so getItems returns an empty view instead of failing
   * when no items were stored.
   */
  @ModelProperty(name="Items", elementType=classOf[ModelNavigationListItem])
  protected var items : List[ModelNavigationListItem] = new ArrayList

  def getItems : List[ModelNavigationListItem] = {
    return Collections.unmodifiableList(items)
  }

}
