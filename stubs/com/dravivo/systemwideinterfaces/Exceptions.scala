// Stand-in for the host's exception types.
package com.dravivo.systemwideinterfaces

class DravivoException(message: String, cause: Throwable) extends Exception(message, cause) {
  def this(message: String) = this(message, null)
}

class DravivoRuntimeException(message: String, cause: Throwable) extends RuntimeException(message, cause) {
  def this(message: String) = this(message, null)
}
