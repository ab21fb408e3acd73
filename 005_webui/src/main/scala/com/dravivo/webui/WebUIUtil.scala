package com.dravivo.webui

import scala.io.Source

object WebUIUtil {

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
