// Stand-in for the host core's checked exception.
package com.dravivo.core

class CoreException(message: String, cause: Throwable) extends com.dravivo.systemwideinterfaces.DravivoException(message, cause) {
  def this(message: String) = this(message, null)
}
