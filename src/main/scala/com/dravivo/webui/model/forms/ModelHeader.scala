/*
 * Header widget with optional left and right child widgets.
 */
package com.dravivo.webui.model.forms

import java.{util => ju}

import com.dravivo.modelstorage.{ModelProperty, ModelElement => Element}

class ModelHeader(id: ju.UUID, container: Element) extends ModelWidget(id, container) {
  def this(container: Element) = this(null, container)

  @ModelProperty(name = "LeftWidget") protected var leftWidget: ModelWidget = null
  @ModelProperty(name = "RightWidget") protected var rightWidget: ModelWidget = null

  def getLeftWidget: ModelWidget = leftWidget

  def getRightWidget: ModelWidget = rightWidget

  /**
   * Keeps left before right and drops nulls; with only the right widget set the result is
   * List(rightWidget), and with neither set it is empty.
   */
  override def getChildWidgets: List[ModelWidget] = List(leftWidget, rightWidget).filter(_ != null)

}
