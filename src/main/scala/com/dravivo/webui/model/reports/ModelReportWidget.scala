package com.dravivo.webui.model.reports

/**
 * Contract for widgets that render a report. Implementors supply dataSet and generateOnLoad, and
 * the get-prefixed forwarders are defined once here.
 */
trait ModelReportWidget extends ModelWidget {
  /**
   * Retrieve the property dataSet from this strong typed model element
   * @return The property dataSet
   */
  def dataSet: String

  /**
   * Retrieve the property generateOnLoad from this strong typed model element
   * @return The property generateOnLoad
   */
  def generateOnLoad: Boolean

  /**
   * Retrieve the property dataSet from this strong typed model element
   * @return The property dataSet
   */
  def getDataSet = dataSet

  /**
   * Retrieve the property generateOnLoad from this strong typed model element
   * @return The property generateOnLoad
   */
  def getGenerateOnLoad = generateOnLoad
}
