/*
 * Grid control bar button that holds Excel export settings: a row limit and whether dates use the
 * Excel date type. Each is a model property with a getter, and they start at 0 and false.
 */
package com.dravivo.webui.model.forms

import java.util.UUID

import com.dravivo.modelstorage.{ModelElement, ModelElementImpl, ModelProperty}

class ModelDataGridExportToExcelButton(id: UUID, container: ModelElement) extends ModelGridControlBarButton(id, container) {
  @ModelProperty(name = "MaxNumberOfRows")
  protected var maxNumberOfRows: Long = _
  @ModelProperty(name = "UseExcelDateType")
  protected var useExcelDateType: Boolean = _

  def this(container: ModelElement) = this(null, container)

  def getMaxNumberOfRows: Long = maxNumberOfRows
  def getUseExcelDateType: Boolean = useExcelDateType
}
