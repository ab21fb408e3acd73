package com.dravivo.webui

/**
 * Small helpers of the web UI.
 */
object WebUIUtil {
  /** Gives the resource to f and closes it afterwards, also when f fails. */
  def using[A <: AutoCloseable, B](resource: A, f: A => B): B =
    try f(resource)
    finally if (resource != null) resource.close()
}
