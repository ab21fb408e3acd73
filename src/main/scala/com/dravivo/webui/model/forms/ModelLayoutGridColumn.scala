/*
 * Models one grid cell that holds at most one widget.
 */
package com.dravivo.webui.model.forms

import com.dravivo.modelstorage._
import java.util.UUID

class ModelLayoutGridColumn(id: UUID, container: ModelElement) extends ModelElementImpl(id, container) {
  def this(container: ModelElement) = this(null, container)

  @ModelProperty(name = "Widget")
  protected var widget: ModelWidget = _

  def getWidget: ModelWidget = widget

  /**
   * A null widget becomes an empty list, so the row's flatMap never sees a null.
   */
  def getChildWidgets: List[ModelWidget] = {
    if (widget == null) List.empty
    else List(widget)
  }
}
