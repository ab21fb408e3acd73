package com.dravivo.webui.jsonserialization

import com.dravivo.systemwideinterfaces.core.IDravivoObject

/**
 * A change the server made to a member, for the client; a change of a member the user may not write gets the
 * hash the client must send back with it.
 */
class OutgoingChange(val value: Option[String]) {
  var hash: Option[String] = None
}

/**
 * What the client must take from a request: objects to take as they are (resets), member changes of objects
 * it holds, and the ids of objects committed, deleted or rolled back.
 */
case class OutgoingState(resets: Seq[IDravivoObject], changes: Map[Long, Map[String, OutgoingChange]],
                         committed: Seq[Long], deleted: Seq[Long], rolledBack: Seq[Long])
