/*
 * Models one grid row: its columns in order, plus visibility settings that this class stores and
 * returns but does not use in its own methods.
 */
package com.dravivo.webui.model.forms

import com.dravivo.modelstorage._
import java.util.UUID
import java.util.{ List => javaList }
import java.util.{ ArrayList, Collections }
import scala.collection.JavaConverters._

class ModelLayoutGridRow(id: UUID, container: ModelElement) extends ModelElementImpl(id, container) {
  def this(container: ModelElement) = this(null, container)

  @ModelProperty(name = "ConditionalVisibilitySettings")
  protected var conditionalVisibilitySettings: ModelConditionalVisibilitySettings = _

  @ModelProperty(name = "Columns", elementType = classOf[ModelLayoutGridColumn])
  protected var columns: javaList[ModelLayoutGridColumn] = new ArrayList()

  def getConditionalVisibilitySettings: ModelConditionalVisibilitySettings = conditionalVisibilitySettings

  /**
   * This is a read-only view over the live list, so later changes to columns show through, but
   * callers cannot add or remove columns.
   */
  def getColumns: javaList[ModelLayoutGridColumn] = Collections.unmodifiableList(columns)

  /**
   * Joins each column's zero or one widget in column order; columns holding [w1, empty, w2] give
   * List(w1, w2).
   */
  def getChildWidgets: List[ModelWidget] = columns.asScala.flatMap(_.getChildWidgets).toList

}
