/*
 * Holds the logger node name, visible only within the offline package and its subpackages.
 */
package com.dravivo.webui.actions.client.offline.internal

private[offline] object OfflineConstants {
  val LOGGER_NODE_NAME = "Offline Synchronization"
}
