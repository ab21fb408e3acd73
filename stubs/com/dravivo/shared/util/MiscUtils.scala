// Stand-in for the host's shared utilities, as far as the program calls them.
package com.dravivo.shared.util

object MiscUtils {
  /** Drops a value on purpose (a result the caller does not need). */
  def ignoreResult(result: Any): Unit = ()

  implicit class AnyValueOps(val value: Any) extends AnyVal {
    /** The value as a T, if it is one. */
    def asOptionOf[T](implicit tag: scala.reflect.ClassTag[T]): Option[T] = tag.unapply(value)
  }
}
