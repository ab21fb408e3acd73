package com.dravivo.webui.model.reports

import java.util.UUID

/**
 * Shared contract for report parameter widgets. Implementors supply parameter, parameterType and
 * reportId, and the get-prefixed forwarders below read them, so each widget class needs none of
 * its own.
 */
trait ModelReportParameter extends ModelWidget {
  /**
   * Retrieve the property parameter from this strong typed model element
   * @return The property parameter
   */
  def parameter: String

  /**
   * Retrieve the property parameterType from this strong typed model element
   * @return The property parameterType
   */
  def parameterType: String

  /**
   * Retrieve the property reportId from this strong typed model element
   * @return The property reportId
   */
  def reportId: UUID

  /**
   * Retrieve the property parameter from this strong typed model element
   * @return The property parameter
   */
  def getParameter = parameter

  /**
   * Retrieve the property parameterType from this strong typed model element
   * @return The property parameterType
   */
  def getParameterType = parameterType

  /**
   * Retrieve the property reportId from this strong typed model element
   * @return The property reportId
   */
  def getReportId = reportId
}
