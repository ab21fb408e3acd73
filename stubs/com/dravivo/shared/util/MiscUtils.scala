// Stand-in for the host's shared utilities, as far as the program calls them.
package com.dravivo.shared.util

object MiscUtils {
  /** Drops a value on purpose (a result the caller does not need). */
  def ignoreResult(result: Any): Unit = ()
}
