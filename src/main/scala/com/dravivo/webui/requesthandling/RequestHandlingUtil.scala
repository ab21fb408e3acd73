package com.dravivo.webui.requesthandling

import com.dravivo.core.objectmanagement.DataValidationInfo
import com.dravivo.systemwideinterfaces.core.IDravivoObject
import com.dravivo.webui.internal.WebUI

/**
 * What the client request handling shares: validation errors, state statistics and security messages.
 */
trait RequestHandlingUtil {
  def findValidationInfo(e: Throwable): Option[DataValidationInfo]
  def logStateStatistics(webUI: WebUI, context: ClientContext): Unit
  def wrongChangeMessage(obj: IDravivoObject, memberName: String, description: String): String
  def wrongObjectMessage(obj: IDravivoObject, description: String): String
}
