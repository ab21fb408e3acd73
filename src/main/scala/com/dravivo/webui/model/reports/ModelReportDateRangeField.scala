package com.dravivo.webui.model.reports

import java.util.UUID

import com.dravivo.modelstorage.{LazyContainer, ModelData}
import com.dravivo.modelstorage.{ModelElement, ModelProperty}
import com.dravivo.model.texts.ModelText

object ModelReportDateRangeField {
  def apply(id: UUID, container: LazyContainer, data: ModelData) = {
    val modelReportDateRangeField = new ModelReportDateRangeField(id, container)
    modelReportDateRangeField._caption = data("Caption")
    modelReportDateRangeField._type = data("Type")
    modelReportDateRangeField
  }
}

/**
 * One entry in a date range selector's Fields list. Caption and type are set only by the factory.
 */
class ModelReportDateRangeField(val id: UUID, val container: LazyContainer) extends ModelElement {
  /**
   * Property backing field of caption
   */
  @ModelProperty(name = "Caption")
  protected var _caption: ModelText = _

  /**
   * Property backing field of type
   */
  @ModelProperty(name = "Type")
  protected var _type: ModelDateRangeFieldEnum = _

  /**
   * Retrieve the property caption from this strong typed model element
   * @return The property caption
   */
  def caption = _caption

  /**
   * Retrieve the property type from this strong typed model element
   * @return The property type
   */
  def `type` = _type

  /**
   * Retrieve the property caption from this strong typed model element
   * @return The property caption
   */
  def getCaption = caption

  /**
   * Retrieve the property type from this strong typed model element
   * @return The property type
   */
  def getType = `type`
}
