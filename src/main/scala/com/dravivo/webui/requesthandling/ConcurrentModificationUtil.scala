package com.dravivo.webui.requesthandling

import java.util.ConcurrentModificationException

import com.dravivo.util.Exceptions

/**
 * Failures because an object was changed by another request at the same time.
 */
object ConcurrentModificationUtil {
  /** Writes the message of a concurrent modification in the chain of causes, if there is one, and tells whether there was. */
  def handleConcurrentModificationException(e: Throwable, write: String => Unit): Boolean =
    Option(Exceptions.findException(e, classOf[ConcurrentModificationException])) match {
      case Some(modification) =>
        write("The object was changed by someone else at the same time: " + modification.getMessage)
        true
      case None => false
    }
}
