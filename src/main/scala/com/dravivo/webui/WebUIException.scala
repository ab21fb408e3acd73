/*
 * Wraps WebUI failures as DravivoRuntimeException, optionally chaining an underlying cause.
 */
package com.dravivo.webui

import com.dravivo.systemwideinterfaces.DravivoRuntimeException

/**
 * Exception thrown by WebUI operations
 */
class WebUIException(message: String, e: Throwable) extends DravivoRuntimeException(message, e) {
	val serialVersionUID = 8234872987738219451L
	
	/**
	 * Leaves the cause out by passing null.
	 */
	def this(message: String) = this(message, null)
}
