/*
 * A list view widget bound to an entity, holding a main widget, a click action, a page size and a
 * list of templates that each wrap a widget.
 */
package com.dravivo.webui.model.forms

import java.util.UUID

import com.dravivo.modelstorage.{ModelElement, ModelProperty}
import com.dravivo.util.paths.AttributePath
import scala.collection.JavaConverters._

class ModelListView(id: UUID, container: ModelElement) extends ModelEntityWidget(id, container) {

  def this(container: ModelElement) = this(null, container)

  @ModelProperty(name = "Widget") protected var widget: ModelWidget = _
  @ModelProperty(name = "ClickAction") protected var clickAction: ModelActionBase = _
  /**
   * Starts as an empty list rather than null, so the loop in getChildWidgets can iterate it before
   * anything is assigned.
   */
  @ModelProperty(name = "Templates", elementType = classOf[ModelListViewTemplate]) protected var templates: java.util.List[ModelListViewTemplate] = new java.util.ArrayList[ModelListViewTemplate]()
  @ModelProperty(name = "PageSize") protected var pageSize: Int = _

  def getWidget: ModelWidget = { widget }
  def getClickAction: ModelActionBase = { clickAction }
  /**
   * Returns a read-only view, so callers cannot add or remove templates, but later changes to the
   * backing list still show through.
   */
  def getTemplates: java.util.List[ModelListViewTemplate] = { java.util.Collections.unmodifiableList(templates) }
  def getPageSize: Int = { pageSize }

  /**
   * Puts the main widget first, then each template's widget in list order, and skips any widget
   * that is unset.
   */
  override def getChildWidgets: List[ModelWidget] = {
    val result = new scala.collection.mutable.ListBuffer[ModelWidget]()
    if (widget != null) result += widget
    for (template <- templates.asScala) {
      if (template.getWidget != null) result += (template.getWidget)
    }
    result.toList
  }

  /**
   * Returns an empty set for any arguments and never calls collectPaths.
   */
  override def collectChildPaths(collectPaths: (ModelWidget, String) => Set[AttributePath], pathToEnclosingDataView: String): Set[AttributePath] = {
    Set()
  }

}
