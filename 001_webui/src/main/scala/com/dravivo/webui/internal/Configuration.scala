package com.dravivo.webui.internal

/**
 * The web UI's own settings, read from the runtime's settings ("webui.*") with their defaults.
 */
class Configuration(settings: com.dravivo.basis.conf.Configuration) {
  val stateSizeWarningThreshold: Int = settings.getSetting("webui.stateSizeWarningThreshold", "1000").toInt
  val feedbackSizeWarningThreshold: Int = settings.getSetting("webui.feedbackSizeWarningThreshold", "1000").toInt
  val nativePackagerHost: String = settings.getSetting("webui.nativePackagerHost", "localhost")
  val nativePackagerPort: Int = settings.getSetting("webui.nativePackagerPort", "8083").toInt
}
