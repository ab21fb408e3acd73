package com.dravivo.webui.model.reports

import java.util.UUID
import java.util.{List => JavaList}

import com.dravivo.modelstorage.{LazyContainer, ModelData}
import com.dravivo.modelstorage.ModelProperty
import com.dravivo.model.texts.ModelText

object ModelReportDateRangeSelector {
  def apply(id: UUID, container: LazyContainer, data: ModelData) = {
    // Built with only id and container. Until the assignments below run, object fields are null,
    // numeric fields zero and the flag false.
    val modelReportDateRangeSelector = new ModelReportDateRangeSelector(id, container)
    // Replaces the default empty ArrayList with the stored list, so the default only remains on
    // instances not built through this factory.
    modelReportDateRangeSelector._fields = data("Fields")
    // Min and max year are copied as given; nothing here orders or bounds them.
    modelReportDateRangeSelector._minYear = data("MinYear")
    modelReportDateRangeSelector._maxYear = data("MaxYear")
    modelReportDateRangeSelector._fieldsPerRow = data("FieldsPerRow")
    modelReportDateRangeSelector._showFromToRange = data("ShowFromToRange")
    modelReportDateRangeSelector._fromCaption = data("FromCaption")
    modelReportDateRangeSelector._toCaption = data("ToCaption")
    // Parameter, ParameterType and ReportId back the abstract members required by
    // ModelReportParameter. That trait also supplies their get-prefixed forwarders, so this class
    // declares none for them.
    modelReportDateRangeSelector._parameter = data("Parameter")
    modelReportDateRangeSelector._parameterType = data("ParameterType")
    modelReportDateRangeSelector._reportId = data("ReportId")
    modelReportDateRangeSelector._name = data("Name")
    modelReportDateRangeSelector._tabIndex = data("TabIndex")
    modelReportDateRangeSelector
  }
}

/**
 * Date range widget bound to a report parameter. It holds the field list, a year range, the fields
 * per row and the captions for the from/to range. Callers read fields only through an unmodifiable
 * view of the backing list.
 */
class ModelReportDateRangeSelector(val id: UUID, val container: LazyContainer) extends ModelReportParameter {
  /**
   * Property backing field of fields
   */
  @ModelProperty(name = "Fields",  elementType = classOf[ModelReportDateRangeField])
  protected var _fields: JavaList[ModelReportDateRangeField] = new java.util.ArrayList[ModelReportDateRangeField]()

  /**
   * Property backing field of minYear
   */
  @ModelProperty(name = "MinYear")
  protected var _minYear: Int = _

  /**
   * Property backing field of maxYear
   */
  @ModelProperty(name = "MaxYear")
  protected var _maxYear: Int = _

  /**
   * Property backing field of fieldsPerRow
   */
  @ModelProperty(name = "FieldsPerRow")
  protected var _fieldsPerRow: Int = _

  /**
   * Property backing field of showFromToRange
   */
  @ModelProperty(name = "ShowFromToRange")
  protected var _showFromToRange: Boolean = _

  /**
   * Property backing field of fromCaption
   */
  @ModelProperty(name = "FromCaption")
  protected var _fromCaption: ModelText = _

  /**
   * Property backing field of toCaption
   */
  @ModelProperty(name = "ToCaption")
  protected var _toCaption: ModelText = _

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
   * Retrieve the property fields from this strong typed model element
   * @return The property fields
   */
  def fields: JavaList[ModelReportDateRangeField] = java.util.Collections.unmodifiableList(_fields)

  /**
   * Retrieve the property minYear from this strong typed model element
   * @return The property minYear
   */
  def minYear = _minYear

  /**
   * Retrieve the property maxYear from this strong typed model element
   * @return The property maxYear
   */
  def maxYear = _maxYear

  /**
   * Retrieve the property fieldsPerRow from this strong typed model element
   * @return The property fieldsPerRow
   */
  def fieldsPerRow = _fieldsPerRow

  /**
   * Retrieve the property showFromToRange from this strong typed model element
   * @return The property showFromToRange
   */
  def showFromToRange = _showFromToRange

  /**
   * Retrieve the property fromCaption from this strong typed model element
   * @return The property fromCaption
   */
  def fromCaption = _fromCaption

  /**
   * Retrieve the property toCaption from this strong typed model element
   * @return The property toCaption
   */
  def toCaption = _toCaption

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
   * Retrieve the property fields from this strong typed model element
   * @return The property fields
   */
  def getFields = fields

  /**
   * Retrieve the property minYear from this strong typed model element
   * @return The property minYear
   */
  def getMinYear = minYear

  /**
   * Retrieve the property maxYear from this strong typed model element
   * @return The property maxYear
   */
  def getMaxYear = maxYear

  /**
   * Retrieve the property fieldsPerRow from this strong typed model element
   * @return The property fieldsPerRow
   */
  def getFieldsPerRow = fieldsPerRow

  /**
   * Retrieve the property showFromToRange from this strong typed model element
   * @return The property showFromToRange
   */
  def getShowFromToRange = showFromToRange

  /**
   * Retrieve the property fromCaption from this strong typed model element
   * @return The property fromCaption
   */
  def getFromCaption = fromCaption

  /**
   * Retrieve the property toCaption from this strong typed model element
   * @return The property toCaption
   */
  def getToCaption = toCaption
}
