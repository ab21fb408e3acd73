/*
 * Holds an ordered list of child widgets for a vertical flow and exposes it only read-only, both
 * as a Java list and as a Scala list for child-widget traversal.
 */
package com.dravivo.webui.model.forms

import java.{util => ju}
import com.dravivo.modelstorage.{ModelElement, ModelProperty}
import scala.collection.JavaConverters._

class ModelVerticalFlow(id: ju.UUID, container: ModelElement) extends ModelWidget(id, container) {
  @ModelProperty(name = "Widgets", elementType = classOf[ModelWidget])
  protected var widgets: ju.List[ModelWidget] = new ju.ArrayList()

  def this(container: ModelElement) = {
    this(null, container)
  }

  def getWidgets: ju.List[ModelWidget] =
    ju.Collections.unmodifiableList(widgets)

  /**
   * Copies the widgets into a new immutable Scala list, so later changes to the field's list don't
   * show in the result.
   */
  override def getChildWidgets: List[ModelWidget] =
    getWidgets.asScala.toList
}
