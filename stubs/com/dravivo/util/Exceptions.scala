// Stand-in for the host's exception utilities.
package com.dravivo.util

object Exceptions {
  /** The first exception of the type in the chain of causes, or null. */
  def findException[T](e: Throwable, cls: Class[T]): T =
    Iterator.iterate(e)(_.getCause).takeWhile(_ != null).find(cls.isInstance).map(cls.cast).getOrElse(null.asInstanceOf[T])
}
