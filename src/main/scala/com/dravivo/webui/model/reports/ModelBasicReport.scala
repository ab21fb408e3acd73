/*
 * Builds a report widget description from stored model data and exposes it read-only. The
 * companion apply creates the instance with its id and container, then copies each named entry
 * from the data into the matching annotated field. The public accessors only read those fields,
 * and the get-prefixed methods forward to them.
 */
package com.dravivo.webui.model.reports

import java.util
import java.util.UUID

import com.dravivo.modelstorage._

object ModelBasicReport {
  /**
   * Every field is assigned after construction, so the field initializers below matter only for
   * instances made with new directly. Each key string equals the name in the field's ModelProperty
   * annotation.
   */
  def apply(id: UUID, container: LazyContainer, data: ModelData): ModelBasicReport = {

    val modelBasicReport = new ModelBasicReport(id, container)
    modelBasicReport._columns = data("Columns")
    modelBasicReport._aggregates = data("Aggregates")
    modelBasicReport._showExportButton = data("ShowExportButton")
    modelBasicReport._zoomInfo = data("ZoomInfo")
    modelBasicReport._isPagingEnabled = data("IsPagingEnabled")
    modelBasicReport._pageSize = data("PageSize")
    modelBasicReport._dataSet = data("DataSet")
    modelBasicReport._generateOnLoad = data("GenerateOnLoad")
    modelBasicReport._name = data("Name")
    modelBasicReport._tabIndex = data("TabIndex")
    modelBasicReport
  }
}

class ModelBasicReport(val id: UUID,
                       val container: LazyContainer) extends ModelReportWidget {

  /**
   * Fields declared with = _ hold Scala's defaults until apply fills them: false for Booleans, 0
   * for Ints and null for references.
   */
  @ModelProperty(name = "Columns", elementType = classOf[ModelBasicReportColumn])
  protected var _columns: util.List[ModelBasicReportColumn] = new util.ArrayList[ModelBasicReportColumn]()
  @ModelProperty(name = "Aggregates", elementType = classOf[ModelBasicReportAggregate])
  protected var _aggregates: util.List[ModelBasicReportAggregate] = new util.ArrayList[ModelBasicReportAggregate]()
  @ModelProperty(name = "ShowExportButton")
  protected var _showExportButton: Boolean = _
  @ModelProperty(name = "ZoomInfo")
  protected var _zoomInfo: ModelReportZoomInfo = _
  @ModelProperty(name = "IsPagingEnabled")
  protected var _isPagingEnabled: Boolean = _
  @ModelProperty(name = "PageSize")
  protected var _pageSize: Int = _
  @ModelProperty(name = "DataSet")
  protected var _dataSet: String = _
  @ModelProperty(name = "GenerateOnLoad")
  protected var _generateOnLoad: Boolean = _
  @ModelProperty(name = "Name")
  protected var _name: String = _
  @ModelProperty(name = "TabIndex")
  protected var _tabIndex: Int = _

  /**
   * Each call wraps the backing list in a read-only view, so any add or remove through it throws
   * UnsupportedOperationException.
   */
  def columns: util.List[ModelBasicReportColumn] = util.Collections.unmodifiableList(_columns)

  def aggregates: util.List[ModelBasicReportAggregate] = util.Collections.unmodifiableList(_aggregates)

  def showExportButton: Boolean = _showExportButton

  def zoomInfo: ModelReportZoomInfo = _zoomInfo

  def isPagingEnabled: Boolean = _isPagingEnabled

  def pageSize: Int = _pageSize

  def dataSet: String = _dataSet

  def generateOnLoad: Boolean = _generateOnLoad

  def name: String = _name

  def tabIndex: Int = _tabIndex

  /**
   * Same values as the plain accessors, under JavaBean-style names.
   */
  def getColumns: util.List[ModelBasicReportColumn] = columns

  def getAggregates: util.List[ModelBasicReportAggregate] = aggregates

  def getShowExportButton: Boolean = showExportButton

  def getZoomInfo: ModelReportZoomInfo = zoomInfo

  def getIsPagingEnabled: Boolean = isPagingEnabled

  def getPageSize: Int = pageSize

}
