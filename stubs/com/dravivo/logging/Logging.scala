// Stand-in for the host runtime's logging: log nodes by name that print to stderr.
package com.dravivo.logging

import java.io.{PrintWriter, StringWriter}
import java.time.LocalDateTime
import scala.collection.concurrent.TrieMap

final class LogLevel private (val name: String, val ordinal: Int) {
  override def toString: String = name
}

object LogLevel {
  val NONE = new LogLevel("NONE", 0)
  val CRITICAL = new LogLevel("CRITICAL", 1)
  val ERROR = new LogLevel("ERROR", 2)
  val WARNING = new LogLevel("WARNING", 3)
  val INFO = new LogLevel("INFO", 4)
  val DEBUG = new LogLevel("DEBUG", 5)
  val TRACE = new LogLevel("TRACE", 6)

  def values(): Array[LogLevel] = Array(NONE, CRITICAL, ERROR, WARNING, INFO, DEBUG, TRACE)
  def valueOf(name: String): LogLevel =
    values().find(_.name == name).getOrElse(throw new IllegalArgumentException("No log level " + name))
}

trait ILogNode {
  def log(level: LogLevel, message: String): Unit = log(level, message, null)
  def log(level: LogLevel, message: String, t: Throwable): Unit
  def isEnabled(level: LogLevel): Boolean
  def isTraceEnabled: Boolean = isEnabled(LogLevel.TRACE)
  def isDebugEnabled: Boolean = isEnabled(LogLevel.DEBUG)
  def trace(message: String): Unit = log(LogLevel.TRACE, message)
  def debug(message: String): Unit = log(LogLevel.DEBUG, message)
  def debug(message: AnyRef): Unit = debug(String.valueOf(message))
  def info(message: String): Unit = log(LogLevel.INFO, message)
  def info(message: String, t: Throwable): Unit = log(LogLevel.INFO, message, t)
  def warn(message: String): Unit = log(LogLevel.WARNING, message)
  def warn(message: String, t: Throwable): Unit = log(LogLevel.WARNING, message, t)
  def error(message: String): Unit = log(LogLevel.ERROR, message)
  def error(message: String, t: Throwable): Unit = log(LogLevel.ERROR, message, t)
  def error(t: Throwable): Unit = log(LogLevel.ERROR, String.valueOf(t.getMessage), t)
}

/** The log nodes of the running host; every line goes to stderr and to the listeners (tests read them there). */
object Logging {
  @volatile var level: LogLevel = LogLevel.INFO
  private val nodes = TrieMap.empty[String, ILogNode]
  private val listeners = new java.util.concurrent.CopyOnWriteArrayList[(String, LogLevel, String) => Unit]()

  def addListener(l: (String, LogLevel, String) => Unit): Unit = listeners.add(l)
  def removeListener(l: (String, LogLevel, String) => Unit): Unit = listeners.remove(l)

  def getLogger(nodeName: String): ILogNode = nodes.getOrElseUpdate(nodeName, new ILogNode {
    def isEnabled(l: LogLevel): Boolean = l.ordinal <= level.ordinal
    def log(l: LogLevel, message: String, t: Throwable): Unit = {
      listeners.forEach(_(nodeName, l, message))
      if (isEnabled(l)) {
        val trace = Option(t).map { e => val w = new StringWriter; e.printStackTrace(new PrintWriter(w)); "\n" + w }.getOrElse("")
        System.err.println(s"${LocalDateTime.now} ${l.name} - $nodeName: $message$trace")
      }
    }
  })
}
