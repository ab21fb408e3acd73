package com.dravivo.webui.internal

import scala.concurrent.duration._

import com.dravivo.webui.actions.client.NativeDependency

/**
 * The web UI's own settings, read from the runtime's settings ("webui.*") with their defaults.
 */
class Configuration(settings: com.dravivo.basis.conf.Configuration) {
  val stateSizeWarningThreshold: Int = settings.getSetting("webui.stateSizeWarningThreshold", "1000").toInt
  val feedbackSizeWarningThreshold: Int = settings.getSetting("webui.feedbackSizeWarningThreshold", "1000").toInt
  val nativePackagerHost: String = settings.getSetting("webui.nativePackagerHost", "http://localhost")
  val nativePackagerPort: Int = settings.getSetting("webui.nativePackagerPort", "8083").toInt
  /** The native template's binary version and native modules ("name@version", comma-separated) that OTA bundles need. */
  val nativeBinaryVersion: Int = settings.getSetting("webui.nativeBinaryVersion", "3").toInt
  val nativeDependencies: Seq[NativeDependency] = settings.getSetting("webui.nativeDependencies", "").split(",").toSeq
    .map(_.trim).filter(_.nonEmpty).map(d => NativeDependency(d.substring(0, d.lastIndexOf('@')), d.substring(d.lastIndexOf('@') + 1)))
  /** How often the host runs the cleanup actions, and how long created offline GUIDs and sync history are kept. */
  val cleanupInterval: FiniteDuration = settings.getSetting("webui.cleanupIntervalMinutes", "60").toInt.minutes
  val offlineCreatedGuidsExpiry: FiniteDuration = settings.getSetting("webui.offlineCreatedGuidsExpiryDays", "7").toInt.days
  val offlineSynchronizationHistoryExpiry: FiniteDuration = settings.getSetting("webui.offlineSynchronizationHistoryExpiryDays", "7").toInt.days
}
