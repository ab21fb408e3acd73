/*
 * Grid control bar button that holds CSV export settings: a row limit, the decimal and group
 * separators, the field delimiter and two flags. Each setting is a model property with a getter.
 * The separators and the delimiter start as ".", "," and "," until the model sets them.
 */
package com.dravivo.webui.model.forms

import java.util.UUID

import com.dravivo.modelstorage.{ModelElement, ModelElementImpl, ModelProperty}

class ModelDataGridExportToCSVButton(id: UUID, container: ModelElement) extends ModelGridControlBarButton(id, container) {
  /**
   * The Long default from _ is 0 until the model sets a value; the two Boolean flags below start
   * as false.
   */
  @ModelProperty(name = "MaxNumberOfRows")
  protected var maxNumberOfRows: Long = _
  @ModelProperty(name = "DecimalSeparator")
  protected var decimalSeparator: String = "."
  @ModelProperty(name = "GroupSeparator")
  protected var groupSeparator: String = ","
  @ModelProperty(name = "Delimiter")
  protected var delimiter: String = ","
  @ModelProperty(name = "GenerateExcelHint")
  protected var generateExcelHint: Boolean = _
  @ModelProperty(name = "UseGridDateFormat")
  protected var useGridDateFormat: Boolean = _

  def this(container: ModelElement) = this(null, container)

  def getMaxNumberOfRows: Long = maxNumberOfRows
  def getDecimalSeparator: String = decimalSeparator
  def getGroupSeparator: String = groupSeparator
  def getDelimiter: String = delimiter
  def getGenerateExcelHint: Boolean = generateExcelHint
  def getUseGridDateFormat: Boolean = useGridDateFormat
}
