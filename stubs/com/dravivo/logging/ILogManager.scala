// Stand-in for the host runtime's log manager: the log nodes by name (see Logging).
package com.dravivo.logging

trait ILogManager {
  def getLogNode(name: String): ILogNode
}

object LogManager extends ILogManager {
  def getLogNode(name: String): ILogNode = Logging.getLogger(name)
}
