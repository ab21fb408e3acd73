package com.dravivo.webui.model.reports

import java.util.UUID

import com.dravivo.modelstorage.{LazyContainer, ModelData}
import com.dravivo.modelstorage.{ModelElement, ModelProperty}

object ModelReportZoomMapping {
  def apply(id: UUID, container: LazyContainer, data: ModelData) = {
    val modelReportZoomMapping = new ModelReportZoomMapping(id, container)
    // The stored key Parameter fills targetParameterName. The key follows the @ModelProperty name
    // rather than the member name, so the two must be kept in step.
    modelReportZoomMapping._targetParameterName = data("Parameter")
    modelReportZoomMapping._sourceReportColumnName = data("SourceReportColumnName")
    modelReportZoomMapping
  }
}

/**
 * Pairs a target parameter name with a source report column name. ModelReportZoomInfo holds a list
 * of these as its Mappings.
 */
class ModelReportZoomMapping(val id: UUID, val container: LazyContainer) extends ModelElement {
  /**
   * Property backing field of targetParameterName
   */
  @ModelProperty(name = "Parameter")
  protected var _targetParameterName: String = _

  /**
   * Property backing field of sourceReportColumnName
   */
  @ModelProperty(name = "SourceReportColumnName")
  protected var _sourceReportColumnName: String = _

  /**
   * Retrieve the property targetParameterName from this strong typed model element
   * @return The property targetParameterName
   */
  def targetParameterName = _targetParameterName

  /**
   * Retrieve the property sourceReportColumnName from this strong typed model element
   * @return The property sourceReportColumnName
   */
  def sourceReportColumnName = _sourceReportColumnName

  /**
   * Retrieve the property targetParameterName from this strong typed model element
   * @return The property targetParameterName
   */
  def getTargetParameterName = targetParameterName

  /**
   * Retrieve the property sourceReportColumnName from this strong typed model element
   * @return The property sourceReportColumnName
   */
  def getSourceReportColumnName = sourceReportColumnName
}
