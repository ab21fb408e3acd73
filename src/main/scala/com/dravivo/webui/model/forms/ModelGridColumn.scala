/*
 * One grid column as stored in the model: captions, formatting, attribute path, tooltip and edit
 * flags, aggregate function and column kind. Each field is filled from the model property named in
 * its annotation and read through a plain getter.
 */
package com.dravivo.webui.model.forms

import java.util.UUID

import com.dravivo.model.forms.ModelFormattingInfo
import com.dravivo.model.texts.ModelText
import com.dravivo.modelstorage.{ModelElement, ModelElementImpl, ModelProperty}

/**
 * Built with an explicit id, or with a null id through the one-argument constructor below.
 */
class ModelGridColumn(id: UUID, container: ModelElement) extends ModelElementImpl(id, container) {
  @ModelProperty(name = "Caption")
  protected var caption: ModelText = _
  @ModelProperty(name = "AggregateCaption")
  protected var aggregateCaption: ModelText = _
  @ModelProperty(name = "FormattingInfo")
  protected var formattingInfo: ModelFormattingInfo = _
  @ModelProperty(name = "AttributePath")
  protected var attributePath: String = _
  /**
   * Booleans start as false under the underscore initializer, while reference fields start as
   * null.
   */
  @ModelProperty(name = "ShowTooltip")
  protected var showTooltip: Boolean = _
  /**
   * Null when unset, otherwise one of the ModelAggregateFunction constants such as SUM.
   */
  @ModelProperty(name = "AggregateFunction")
  protected var aggregateFunction: ModelAggregateFunction = _
  @ModelProperty(name = "Editable")
  protected var editable: Boolean = _
  @ModelProperty(name = "ColumnKind")
  protected var columnKind: String = _

  def this(container: ModelElement) = {
    this(null, container)
  }

  def getCaption: ModelText = {
    caption
  }

  def getAggregateCaption: ModelText = {
    aggregateCaption
  }

  def getFormattingInfo: ModelFormattingInfo = {
    formattingInfo
  }

  def getAttributePath: String = {
    attributePath
  }

  def getShowTooltip: Boolean = {
    showTooltip
  }

  def getAggregateFunction: ModelAggregateFunction = {
    aggregateFunction
  }

  def getEditable: Boolean = {
    editable
  }

  /** The type of the column's attribute ("Decimal", "DateTime", ...). */
  def getColumnKindString: String = columnKind
}
