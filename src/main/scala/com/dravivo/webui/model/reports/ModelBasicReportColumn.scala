/*
 * Describes one column of a basic report: its caption, the data set column it shows, a width, an
 * alignment and a format. The companion apply creates the instance and copies each value out of
 * the model data by key. The plain and get-prefixed accessors only read the resulting fields.
 */
package com.dravivo.webui.model.reports

import java.util.UUID

import com.dravivo.model.texts.ModelText
import com.dravivo.modelstorage._
import com.dravivo.webui.model.forms.ModelAlignmentEnum

object ModelBasicReportColumn {
  /**
   * Until apply assigns them, the reference fields are null and the width is 0.
   */
  def apply(id: UUID, container: LazyContainer, data: ModelData): ModelBasicReportColumn = {

    val modelBasicReportColumn = new ModelBasicReportColumn(id, container)
    modelBasicReportColumn._caption = data("Caption")
    modelBasicReportColumn._dataSetColumnName = data("DataSetColumnName")
    modelBasicReportColumn._width = data("Weight")
    modelBasicReportColumn._alignment = data("Alignment")
    modelBasicReportColumn._format = data("Format")
    modelBasicReportColumn

  }

}

class ModelBasicReportColumn(val id: UUID,
                             val container: LazyContainer) extends ModelElement {

  @ModelProperty(name = "Caption")
  protected var _caption: ModelText = _
  @ModelProperty(name = "DataSetColumnName")
  protected var _dataSetColumnName: String = _
  @ModelProperty(name = "Weight")
  protected var _width: Int = _
  @ModelProperty(name = "Alignment")
  protected var _alignment: ModelAlignmentEnum = _
  @ModelProperty(name = "Format")
  protected var _format: ModelColumnFormat = _

  def caption: ModelText = _caption

  def dataSetColumnName: String = _dataSetColumnName

  def width: Int = _width

  def alignment: ModelAlignmentEnum = _alignment

  def format: ModelColumnFormat = _format

  /**
   * These forward to the plain accessors under JavaBean-style names.
   */
  def getCaption: ModelText = caption

  def getDataSetColumnName: String = dataSetColumnName

  def getWidth: Int = width

  def getAlignment: ModelAlignmentEnum = alignment

  def getFormat: ModelColumnFormat = format
}
