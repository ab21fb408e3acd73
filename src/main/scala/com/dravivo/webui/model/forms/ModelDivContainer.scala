/*
 * Conditionally visible widget that wraps at most one child widget.
 */
package com.dravivo.webui.model.forms

import java.{util => ju}

import com.dravivo.modelstorage.{ModelProperty, ModelElement => Element}

class ModelDivContainer(id: ju.UUID, container: Element) extends ModelConditionallyVisibleWidget(id, container) {
  @ModelProperty(name = "Widget") protected var widget: ModelWidget = null

  def getWidget: ModelWidget = widget

  /**
   * Yields a one-item list when the child is set and an empty list when it is null, so callers get
   * no null entry.
   */
  override def getChildWidgets: List[ModelWidget] = if (widget != null) List(widget) else List.empty
}
