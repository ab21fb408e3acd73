package com.dravivo.webui.reporting.generation

import scala.jdk.CollectionConverters._

import com.dravivo.webui.reporting.register.Report

/** The captions of a report's series, in the order of its series data: the text keys of the non-descriptive series. */
object SeriesDescriptivesInformation {
  def getSeriesDescriptives(report: Report): java.util.List[String] =
    report.getSeriesDefinitions.asScala.filterNot(_.isDescriptive).map(s => String.valueOf(s.getI18NCaptionKey)).asJava
}
