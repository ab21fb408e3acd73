/*
 * Report pane widget that pairs an optional parameter widget with an optional report widget and a
 * flag for generating on load. Its child widgets are just those two, and it reports no attribute
 * paths for itself or them.
 */
package com.dravivo.webui.model.reports

import java.{util => ju}
import com.dravivo.modelstorage.{ModelElement, ModelProperty}
import com.dravivo.util.paths.AttributePath
import com.dravivo.webui.model.forms.ModelWidget

class ModelReportPane(id: ju.UUID, container: ModelElement) extends ModelWidget(id, container) {
  @ModelProperty(name = "ParameterWidget")
  protected var parameterWidget: ModelWidget = _
  @ModelProperty(name = "ReportWidget")
  protected var reportWidget: ModelWidget = _
  @ModelProperty(name = "GenerateOnLoad")
  protected var generateOnLoad: Boolean = _

  def this(container: ModelElement) = {
    this(null, container)
  }

  def getParameterWidget = parameterWidget
  def getReportWidget = reportWidget
  def getGenerateOnLoad = generateOnLoad

  override def getChildWidgets =
    // Unset slots are dropped: with only reportWidget set the result is List(reportWidget), and
    // with neither it is Nil.
    List(parameterWidget, reportWidget).filter(_ != null)

  // A report pane contributes no attribute paths of its own or of its children.
  override def collectChildPaths(collectPaths: (ModelWidget, String) => Set[AttributePath], pathToEnclosingDataView: String) =
    Set.empty
}
