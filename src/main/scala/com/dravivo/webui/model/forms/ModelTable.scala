/*
 * Table widget model with three ordered lists of cells, column entries and rows, each a
 * ModelProperty collection returned as an unmodifiable view. Child widgets come only from the
 * cells.
 */
package com.dravivo.webui.model.forms

import java.util.UUID
import java.util.Collections

import scala.collection.JavaConverters._

import com.dravivo.modelstorage.{ModelElement,ModelProperty}

class ModelTable(id: UUID, container: ModelElement) extends ModelConditionallyVisibleWidget(id, container) {
  def this(container: ModelElement) = this(null, container)

  @ModelProperty(name = "Cells", elementType = classOf[ModelDbTableCell])
  protected var cells: java.util.List[ModelDbTableCell] = new java.util.ArrayList[ModelDbTableCell]()

  /**
   * Holds ModelTableColumn elements, which declare no properties of their own.
   */
  @ModelProperty(name = "ColumnWidths", elementType = classOf[ModelTableColumn])
  protected var columnWidths: java.util.List[ModelTableColumn] = new java.util.ArrayList[ModelTableColumn]()

  @ModelProperty(name = "Rows", elementType = classOf[ModelTableRow])
  protected var rows: java.util.List[ModelTableRow] = new java.util.ArrayList[ModelTableRow]()

  def getCells: java.util.List[ModelDbTableCell] = Collections.unmodifiableList(cells)
  def getColumnWidths: java.util.List[ModelTableColumn] = Collections.unmodifiableList(columnWidths)
  def getRows: java.util.List[ModelTableRow] = Collections.unmodifiableList(rows)

  /**
   * Maps each cell to its widget in list order and filters out nulls; with two cells, one lacking
   * a widget, the result has one element. Rows and column entries are not consulted.
   */
  override def getChildWidgets: List[ModelWidget] = cells.asScala.map(_.getWidget).filter(_ != null).toList
}
