/*
 * Base model element holding an annotated, ordered list of menu items that callers see only
 * read-only.
 */
package com.dravivo.webui.model.menus

import java.util
import java.util.Collections
import java.util.UUID

import com.dravivo.modelstorage._

abstract class ModelMenuItemContainer(id: UUID, container: ModelElement) extends ModelElementImpl(id, container) {

  @ModelProperty(name = "Items", elementType = classOf[ModelMenuItem])
  protected var items: util.List[ModelMenuItem] = new util.ArrayList[ModelMenuItem]

  def this(container: ModelElement) {
    this(null, container)
  }

  /**
   * A live view: callers can't modify it, yet changes made here show through.
   */
  def getItems: util.List[ModelMenuItem] = Collections.unmodifiableList(this.items)

}
