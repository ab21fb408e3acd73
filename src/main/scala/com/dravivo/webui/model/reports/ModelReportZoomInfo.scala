package com.dravivo.webui.model.reports

import java.util.UUID

import com.dravivo.modelstorage.{LazyContainer, ModelData}
import com.dravivo.modelstorage.{ModelElement, ModelProperty}

object ModelReportZoomInfo {
  def apply(id: UUID, container: LazyContainer, data: ModelData) = {
    val modelReportZoomInfo = new ModelReportZoomInfo(id, container)
    // The stored key is TargetForm while the member is targetPage. The key must stay as it is to
    // match the @ModelProperty name and the stored data.
    modelReportZoomInfo._targetPage = data("TargetForm")
    // Overwrites the default empty list. mappings only exposes it as an unmodifiable view.
    modelReportZoomInfo._mappings = data("Mappings")
    modelReportZoomInfo
  }
}

class ModelReportZoomInfo(val id: UUID, val container: LazyContainer) extends ModelElement {
  /**
   * Property backing field of targetPage
   */
  @ModelProperty(name = "TargetForm")
  protected var _targetPage: String = _

  /**
   * Property backing field of mappings
   */
  @ModelProperty(name = "Mappings", elementType = classOf[ModelReportZoomMapping])
  protected var _mappings: java.util.List[ModelReportZoomMapping] = new java.util.ArrayList[ModelReportZoomMapping]()

  /**
   * Retrieve the property targetPage from this strong typed model element
   * @return The property targetPage
   */
  def targetPage = _targetPage

  /**
   * Retrieve the property mappings from this strong typed model element
   * @return The property mappings
   */
  def mappings: java.util.List[ModelReportZoomMapping] = java.util.Collections.unmodifiableList(_mappings)

  /**
   * Retrieve the property targetPage from this strong typed model element
   * @return The property targetPage
   */
  def getTargetPage = targetPage

  /**
   * Retrieve the property mappings from this strong typed model element
   * @return The property mappings
   */
  def getMappings = mappings
}
