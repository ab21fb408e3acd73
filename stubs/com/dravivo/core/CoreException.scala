// Stand-in for the host core's exceptions: a checked one for failed core operations and an unchecked one.
package com.dravivo.core

class CoreException(message: String, cause: Throwable) extends com.dravivo.systemwideinterfaces.DravivoException(message, cause) {
  def this(message: String) = this(message, null)
}

class CoreRuntimeException(message: String, cause: Throwable) extends RuntimeException(message, cause) {
  def this(message: String) = this(message, null)
}
