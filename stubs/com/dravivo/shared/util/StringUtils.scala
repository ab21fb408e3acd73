// Stand-in for the host's string helpers.
package com.dravivo.shared.util

object StringUtils {
  /** The part before the last `separator`; the whole string if it has none. */
  def substringBeforeLast(str: String, separator: String): String = {
    val pos = str.lastIndexOf(separator)
    if (pos < 0) str else str.substring(0, pos)
  }

  /** The part after the last `separator`; "" if it has none. */
  def substringAfterLast(str: String, separator: String): String = {
    val pos = str.lastIndexOf(separator)
    if (pos < 0) "" else str.substring(pos + separator.length)
  }
}
