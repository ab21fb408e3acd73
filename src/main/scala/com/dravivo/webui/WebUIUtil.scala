package com.dravivo.webui

import scala.io.Source

/**
 * Small helpers of the web UI.
 */
object WebUIUtil {
  /** Gives the resource to f and closes it afterwards, also when f fails. */
  def using[A <: AutoCloseable, B](resource: A, f: A => B): B =
    try f(resource)
    finally if (resource != null) resource.close()

  implicit class RichSource(source: Source) {
    /**
     * The lines of the source with their terminators ("\n" or "\r\n"), so they can be written on unchanged.
     */
    def splitLines: Iterator[String] = new Iterator[String] {
      def hasNext: Boolean = source.hasNext
      def next(): String = {
        val line = new StringBuilder
        var c = ' '
        do {
          c = source.next()
          line += c
        } while (c != '\n' && source.hasNext)
        line.toString
      }
    }
  }
}
