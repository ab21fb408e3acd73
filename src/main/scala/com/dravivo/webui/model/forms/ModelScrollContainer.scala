/*
 * Models a scroll container widget with up to five regions (left, right, top, bottom, center) plus
 * layout, width, alignment and scroll settings. Each setting sits in a field tagged as a named
 * model property and has a plain getter. The child widget list is built from the widgets held by
 * the regions.
 */
package com.dravivo.webui.model.forms

import java.util.UUID

import com.dravivo.modelstorage._

import scala.language.postfixOps

class ModelScrollContainer(id: UUID, container: ModelElement) extends ModelWidget(id, container) {
  def this(container: ModelElement) = this(null, container)

  @ModelProperty(name = "Left")
  protected var left: ModelScrollContainerRegion = null

  @ModelProperty(name = "Right")
  protected var right: ModelScrollContainerRegion = null

  @ModelProperty(name = "Top")
  protected var top: ModelScrollContainerRegion = null

  @ModelProperty(name = "Bottom")
  protected var bottom: ModelScrollContainerRegion = null

  @ModelProperty(name = "CenterRegion")
  protected var centerRegion: ModelScrollContainerRegion = null

  @ModelProperty(name = "LayoutMode")
  protected var layoutMode: ModelLayoutType = null

  @ModelProperty(name = "WidthMode")
  protected var widthMode: ModelSizeMode = null

  @ModelProperty(name = "Width")
  protected var width: Int = 0

  @ModelProperty(name = "Alignment")
  protected var alignment: ModelAlignmentEnum = null

  @ModelProperty(name = "ScrollBehavior")
  protected var scrollBehavior: ModelScrollBehavior = null

  def getLeft = left

  def getRight = right

  def getTop = top

  def getBottom = bottom

  def getCenterRegion = centerRegion

  def getLayoutMode = layoutMode

  def getWidthMode = widthMode

  def getWidth = width

  def getAlignment = alignment

  def getScrollBehavior = scrollBehavior

  /**
   * Returns the widgets in the fixed order center, top, bottom, left, right, skipping regions that
   * are unset and regions with no widget. For example, with only center and left set and left
   * empty, the result is just the center widget.
   */
  override def getChildWidgets: List[ModelWidget] =
    List(centerRegion, top, bottom, left, right)
      .filter(null !=)
      .map(_.getWidget)
      .filter(null !=)
}
