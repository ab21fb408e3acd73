/*
 * Defines the names of client log nodes: a bare Client node plus names built by prefixing Client_,
 * gathered into one set, with a helper that strips that prefix.
 */
package com.dravivo.webui.logging

object ClientLogsConstants {
  val Prefix = "Client_"

  val Client = "Client"
  val AppCenter: String = Prefix + "AppCenter"
  val Auth: String = Prefix + "Auth"
  val OTA: String = Prefix + "OTA"
  val SelectiveSync: String = Prefix + "SelectiveSync"
  val Nanoflow: String = Prefix + "Nanoflow"
  val Database: String = Prefix + "Database"
  val FileSystem: String = Prefix + "FileSystem"
  val Navigation: String = Prefix + "Navigation"
  val Network: String = Prefix + "Network"
  val Startup: String = Prefix + "Startup"
  val Synchronization: String = Prefix + "Synchronization"
  val NanoflowDebugger: String = Prefix + "NanoflowDebugger"

  /**
   * Strips only a leading prefix, so Client_Auth gives Auth, while Client, which lacks the
   * underscore, comes back unchanged.
   */
  def withoutPrefix(logNode: String): String =
    if (logNode.startsWith(Prefix)) logNode.replaceFirst(Prefix, "")
    else logNode
  val ClientLogNodes: Set[String] = Set(
    Client,
    AppCenter,
    Auth,
    OTA,
    SelectiveSync,
    Nanoflow,
    NanoflowDebugger,
    Database,
    FileSystem,
    Navigation,
    Network,
    Startup,
    Synchronization
  )

}
