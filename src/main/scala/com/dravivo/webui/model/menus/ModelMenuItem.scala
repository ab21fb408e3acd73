/*
 * A menu entry in the model, holding an action, a caption, an icon and nested child entries, each
 * filled as a named model property and read through getters.
 */
package com.dravivo.webui.model.menus

import com.dravivo.model.texts.ModelText
import com.dravivo.modelstorage.{ModelElement, ModelElementImpl, ModelProperty}
import com.dravivo.webui.model.forms.{ModelActionBase, ModelIcon}
import java.{util => J}

class ModelMenuItem(id: J.UUID, container: ModelElement) extends ModelElementImpl(id, container) {
  @ModelProperty(name = "Action")
  protected var action: ModelActionBase = _

  @ModelProperty(name = "Caption")
  protected var caption: ModelText = _

  @ModelProperty(name = "Icon")
  protected var icon: ModelIcon = _

  /**
   * Starts as an empty list, so a new entry has no children.
   */
  @ModelProperty(name = "Items", elementType = classOf[ModelMenuItem])
  protected var items: J.List[ModelMenuItem] = new J.ArrayList[ModelMenuItem] 

  def this(container: ModelElement) = {
    this(null, container)
  }

  def getAction: ModelActionBase = { action }

  def getCaption: ModelText = { caption }

  def getIcon: ModelIcon = { icon }

  /**
   * Gives a read-only view: callers cannot add or remove children, but they see later changes to
   * the list.
   */
  def getItems: J.List[ModelMenuItem] = J.Collections.unmodifiableList(items)

}
