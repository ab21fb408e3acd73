package com.dravivo.webui.model.reports

import scala.jdk.CollectionConverters._

/**
 * The per-column flags of an aggregate row as Java booleans, for the Java report code.
 */
trait ModelBasicReportAggregateExtension {
  def applicablePerColumn: java.util.List[Boolean]

  def getApplicablePerColumnAsJavaBools: java.util.List[java.lang.Boolean] =
    applicablePerColumn.asScala.map(b => java.lang.Boolean.valueOf(b)).asJava
}
