// Stand-in for the host's base runtime exception.
package com.dravivo.systemwideinterfaces

class DravivoRuntimeException(message: String, cause: Throwable) extends RuntimeException(message, cause) {
  def this(message: String) = this(message, null)
}
