// PLACEHOLDER for this branch only, not a host stand-in: the program's own com.dravivo.webui.actions.client.ExportAction
// (007, Java) comes into the build with the export job. The grid page information names its nested ExportFormat;
// this holds just that so the page code compiles here. Delete this file when ExportAction.java is in the build.
package com.dravivo.webui.actions.client

object ExportAction {
  final class ExportFormat private (name: String) {
    override def toString: String = name
  }

  object ExportFormat {
    val CSV = new ExportFormat("CSV")
    val EXCEL = new ExportFormat("EXCEL")
  }
}
