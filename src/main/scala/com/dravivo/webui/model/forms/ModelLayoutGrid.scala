/*
 * Models a grid widget whose rows hold columns, each column holding at most one widget. getRows
 * exposes the rows read-only, and getChildWidgets flattens the grid into one widget list.
 */
package com.dravivo.webui.model.forms

import com.dravivo.modelstorage._
import java.util.UUID
import java.util.{ List => javaList }
import java.util.{ ArrayList, Collections }
import scala.collection.JavaConverters._

class ModelLayoutGrid(id: UUID, container: ModelElement) extends ModelConditionallyVisibleWidget(id, container) {
  def this(container: ModelElement) = this(null, container)

  @ModelProperty(name = "Rows", elementType = classOf[ModelLayoutGridRow])
  protected var rows: javaList[ModelLayoutGridRow] = new ArrayList()

  def getRows: javaList[ModelLayoutGridRow] = Collections.unmodifiableList(rows)

  /**
   * The order is row by row, then column by column, and empty cells add nothing; a 2x2 grid with
   * one empty cell yields three widgets.
   */
  override def getChildWidgets: List[ModelWidget] = rows.asScala.flatMap(_.getChildWidgets).toList

}
