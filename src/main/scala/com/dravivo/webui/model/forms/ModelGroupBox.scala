/*
 * Conditionally visible group box that holds a caption, a single child widget and a collapsible
 * setting, each an annotated property.
 */
package com.dravivo.webui.model.forms

import java.{util => ju}

import com.dravivo.model.texts.ModelText
import com.dravivo.modelstorage.{ModelProperty, ModelElement => Element}

class ModelGroupBox(id: ju.UUID, container: Element) extends ModelConditionallyVisibleWidget(id, container) {
  def this(container: Element) = this(null, container)

  @ModelProperty(name = "Caption") protected var caption: ModelText = null
  @ModelProperty(name = "Widget") protected var widget: ModelWidget = null
  @ModelProperty(name = "Collapsible") protected var collapsible: ModelGroupBoxCollapsible = null

  def getCaption: ModelText = caption

  def getWidget: ModelWidget = widget

  def getCollapsible: ModelGroupBoxCollapsible = collapsible

  /**
   * Reports the single child as a one-item list, or as an empty list when no widget is set.
   */
  override def getChildWidgets: List[ModelWidget] = if (widget != null) List(widget) else List.empty
}
