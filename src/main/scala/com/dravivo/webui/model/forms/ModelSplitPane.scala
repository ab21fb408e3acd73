/*
 * Abstract two-pane widget model with two child widgets plus an animation flag, a height and a
 * splitter position, each a ModelProperty field with a plain getter. getChildWidgets reports only
 * the panes that are set, first before second.
 */
package com.dravivo.webui.model.forms

import java.util.UUID

import com.dravivo.modelstorage.{ModelElement,ModelProperty}

abstract class ModelSplitPane(id: UUID, container: ModelElement) extends ModelWidget(id, container) {
  def this(container: ModelElement) = this(null, container)

  @ModelProperty(name = "FirstWidget")
  protected var firstWidget: ModelWidget = _

  @ModelProperty(name = "SecondWidget")
  protected var secondWidget: ModelWidget = _

  /**
   * Boolean and Int properties here read false and 0 when never assigned.
   */
  @ModelProperty(name = "AnimatedResize")
  protected var animatedResize: Boolean = _

  @ModelProperty(name = "Height")
  protected var height: Int = _

  @ModelProperty(name = "SplitterPosition")
  protected var splitterPosition: Int = _

  def getFirstWidget: ModelWidget = firstWidget
  def getSecondWidget: ModelWidget = secondWidget
  def getAnimatedResize: Boolean = animatedResize
  def getHeight: Int = height
  def getSplitterPosition: Int = splitterPosition

  /**
   * Drops unset panes: with only secondWidget set the result is List(secondWidget), and with
   * neither set it is empty.
   */
  override def getChildWidgets: List[ModelWidget] = List(firstWidget, secondWidget).filter(_ != null)
}
