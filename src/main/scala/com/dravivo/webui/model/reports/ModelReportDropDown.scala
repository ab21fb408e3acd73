package com.dravivo.webui.model.reports

import java.util.UUID

import com.dravivo.modelstorage.{LazyContainer, ModelData}
import com.dravivo.modelstorage.ModelProperty

object ModelReportDropDown {
  def apply(id: UUID, container: LazyContainer, data: ModelData) = {
    val modelReportDropDown = new ModelReportDropDown(id, container)
    modelReportDropDown._attribute = data("Attribute")
    // These three back the abstract parameter, parameterType and reportId of ModelReportParameter.
    // getParameter and the other forwarders come from the trait, not from this class.
    modelReportDropDown._parameter = data("Parameter")
    modelReportDropDown._parameterType = data("ParameterType")
    modelReportDropDown._reportId = data("ReportId")
    modelReportDropDown._name = data("Name")
    modelReportDropDown._tabIndex = data("TabIndex")
    modelReportDropDown
  }
}

/**
 * Report parameter widget driven by a single attribute name. getAttribute is the only get-prefixed
 * accessor declared here.
 */
class ModelReportDropDown(val id: UUID, val container: LazyContainer) extends ModelReportParameter {
  /**
   * Property backing field of attribute
   */
  @ModelProperty(name = "Attribute")
  protected var _attribute: String = _

  /**
   * Property backing field of parameter
   */
  @ModelProperty(name = "Parameter")
  protected var _parameter: String = _

  /**
   * Property backing field of parameterType
   */
  @ModelProperty(name = "ParameterType")
  protected var _parameterType: String = _

  /**
   * Property backing field of reportId
   */
  @ModelProperty(name = "ReportId")
  protected var _reportId: UUID = _

  /**
   * Property backing field of name
   */
  @ModelProperty(name = "Name")
  protected var _name: String = _

  /**
   * Property backing field of tabIndex
   */
  @ModelProperty(name = "TabIndex")
  protected var _tabIndex: Int = _

  /**
   * Retrieve the property attribute from this strong typed model element
   * @return The property attribute
   */
  def attribute = _attribute

  /**
   * Retrieve the property parameter from this strong typed model element
   * @return The property parameter
   */
  def parameter = _parameter

  /**
   * Retrieve the property parameterType from this strong typed model element
   * @return The property parameterType
   */
  def parameterType = _parameterType

  /**
   * Retrieve the property reportId from this strong typed model element
   * @return The property reportId
   */
  def reportId = _reportId

  /**
   * Retrieve the property name from this strong typed model element
   * @return The property name
   */
  def name = _name

  /**
   * Retrieve the property tabIndex from this strong typed model element
   * @return The property tabIndex
   */
  def tabIndex = _tabIndex

  /**
   * Retrieve the property attribute from this strong typed model element
   * @return The property attribute
   */
  def getAttribute = attribute
}
