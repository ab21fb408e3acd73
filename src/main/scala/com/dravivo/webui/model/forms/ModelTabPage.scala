/*
 * Model element for one tab page: its widget, caption, visibility settings and a RefreshOnShow
 * flag, each a ModelProperty field read by a getter. ModelTabControl calls getWidget on each page
 * when listing child widgets, so a page without a widget adds nothing there.
 */
package com.dravivo.webui.model.forms

import java.util.UUID

import com.dravivo.modelstorage.{ModelElement,ModelProperty,ModelElementImpl}
import com.dravivo.model.texts.ModelText

class ModelTabPage(id: UUID, container: ModelElement) extends ModelElementImpl(id, container) {
  def this(container: ModelElement) = this(null, container)

  @ModelProperty(name = "Widget")
  protected var widget: ModelWidget = _

  @ModelProperty(name = "Caption")
  protected var caption: ModelText = _

  @ModelProperty(name = "ConditionalVisibilitySettings")
  protected var conditionalVisibilitySettings: ModelConditionalVisibilitySettings = _

  @ModelProperty(name = "RefreshOnShow")
  protected var refreshOnShow: Boolean = _

  def getWidget: ModelWidget = widget
  def getCaption: ModelText = caption
  def getConditionalVisibilitySettings: ModelConditionalVisibilitySettings = conditionalVisibilitySettings
  def getRefreshOnShow: Boolean = refreshOnShow
}
