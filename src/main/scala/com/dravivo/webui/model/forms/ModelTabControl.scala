/*
 * Tab control model holding an ordered list of tab pages and a pointer to a default page. The page
 * list is returned as a read-only view, and getChildWidgets flattens the pages into their widgets.
 */
package com.dravivo.webui.model.forms

import java.util.UUID
import java.util.Collections

import scala.collection.JavaConverters._

import com.dravivo.modelstorage.{ModelElement,ModelProperty}

class ModelTabControl(id: UUID, container: ModelElement) extends ModelConditionallyVisibleWidget(id, container) {
  def this(container: ModelElement) = this(null, container)

  @ModelProperty(name = "TabPages", elementType = classOf[ModelTabPage])
  protected var tabPages: java.util.List[ModelTabPage] = new java.util.ArrayList[ModelTabPage]()

  /**
   * Unlike TabPages, this property is flagged isPointer; the getter returns the reference as
   * stored.
   */
  @ModelProperty(name = "DefaultPagePointer", isPointer = true)
  protected var defaultPagePointer: ModelTabPage = _

  def getTabPages: java.util.List[ModelTabPage] = Collections.unmodifiableList(tabPages)

  def getDefaultPagePointer: ModelTabPage = defaultPagePointer

  /**
   * Collects each page's widget in page order, skipping pages whose widget is null; three pages
   * with the middle one empty yield two widgets.
   */
  override def getChildWidgets: List[ModelWidget] = tabPages.asScala.map(_.getWidget).filter(_ != null).toList
}
