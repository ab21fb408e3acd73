/*
 * A layout container widget with five optional regions, left, right, top, bottom and center, plus
 * layout, width, alignment and scroll settings. Its list of child widgets is built from the
 * widgets inside those regions rather than kept in a field of its own.
 */
package com.dravivo.webui.model.forms

import java.util.UUID

import com.dravivo.modelstorage.{ModelElement, ModelProperty}

class ModelLayoutContainer(id: UUID, container: ModelElement) extends ModelWidget(id, container) {

  def this(container: ModelElement) = this(null, container)

  @ModelProperty(name = "Left") protected var left: ModelLayoutContainerRegion = _
  @ModelProperty(name = "Right") protected var right: ModelLayoutContainerRegion = _
  @ModelProperty(name = "Top") protected var top: ModelLayoutContainerRegion = _
  @ModelProperty(name = "Bottom") protected var bottom: ModelLayoutContainerRegion = _
  @ModelProperty(name = "CenterRegion") protected var centerRegion: ModelLayoutContainerRegion = _
  @ModelProperty(name = "LayoutMode") protected var layoutMode: ModelLayoutType = _
  @ModelProperty(name = "WidthMode") protected var widthMode: ModelSizeMode = _
  /**
   * This is an Int field, so it reads as 0 until something assigns it.
   */
  @ModelProperty(name = "Width") protected var width: Int = _
  @ModelProperty(name = "Alignment") protected var alignment: ModelAlignmentEnum = _
  @ModelProperty(name = "ScrollBehavior") protected var scrollBehavior: ModelScrollBehavior = _

  def getLeft: ModelLayoutContainerRegion = { left }
  def getRight: ModelLayoutContainerRegion = { right }
  def getTop: ModelLayoutContainerRegion = { top }
  def getBottom: ModelLayoutContainerRegion = { bottom }
  def getCenterRegion: ModelLayoutContainerRegion = { centerRegion }
  def getLayoutMode: ModelLayoutType = { layoutMode }
  def getWidthMode: ModelSizeMode = { widthMode }
  def getWidth: Int = { width }
  def getAlignment: ModelAlignmentEnum = { alignment }
  def getScrollBehavior: ModelScrollBehavior = { scrollBehavior }

  /**
   * Visits the regions in the order center, top, bottom, left, right, drops unset regions, then
   * drops regions whose widget is unset, so the result has at most five widgets. For example, if
   * only top and center are set and both hold widgets, the result is the center widget followed by
   * the top widget.
   */
  override def getChildWidgets: List[ModelWidget] = {
    List(centerRegion, top, bottom, left, right)
      .filter(_ != null)
      .map(_.getWidget)
      .filter(_ != null)
  }

}
