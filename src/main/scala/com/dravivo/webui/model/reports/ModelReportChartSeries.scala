/*
 * Holds a chart series' caption text and data-set column name as annotated model properties
 * exposed through read-only getters.
 */
package com.dravivo.webui.model.reports

import java.util.UUID

import com.dravivo.model.texts.ModelText
import com.dravivo.modelstorage._

class ModelReportChartSeries(id: UUID, container: ModelElement) extends ModelElementImpl(id, container) {

  @ModelProperty(name = "Caption")
  protected var caption: ModelText = _

  @ModelProperty(name = "DataSetColumn")
  protected var dataSetColumn: String = _

  def getCaption: ModelText = caption

  def getDataSetColumn: String = dataSetColumn

}
