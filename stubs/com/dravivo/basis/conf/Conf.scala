// Stand-in for the host's configuration: the runtime settings the program reads, from the launcher's settings.
package com.dravivo.basis.conf

import java.io.File
import java.util.Properties

class Configuration(settings: Properties, appDir: File) {
  private def get(key: String, default: String): String = Option(settings.getProperty(key)).getOrElse(default)

  def getPublicWebrootPath: File = new File(appDir, get("webroot", "web"))
  def getMxClientSystemPath: File = new File(getPublicWebrootPath, "mxclientsystem")
  def isInDevelopment: Boolean = get("development", "false").toBoolean
  def isStrictChangeHashVerificationEnabled: Boolean = get("strictChangeHashVerification", "true").toBoolean
  def getEnableGuestLogin: Boolean = get("enableGuestLogin", "false").toBoolean
  def isFileDocumentCachingEnabled: Boolean = get("fileDocumentCaching", "false").toBoolean
  /** Seconds; null when not set. */
  def getClientQueryTimeout: java.lang.Integer = Option(settings.getProperty("clientQueryTimeout")).map(Integer.valueOf).orNull
  def getCSVExportBatchSize: Long = get("csvExportBatchSize", "1000").toLong
  def getXASId: String = get("xasId", "xas-1")
  def getSetting(key: String, default: String): String = get(key, default)
}

object HandlerConstants {
  /** Prefix of the client-system files, relative to the root handler's path. */
  val MxClientPath = "mxclientsystem/"
}
