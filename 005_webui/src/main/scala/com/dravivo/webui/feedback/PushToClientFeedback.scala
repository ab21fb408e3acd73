package com.dravivo.webui.feedback

import java.util

import com.dravivo.systemwideinterfaces.core.IDravivoIdentifier

import scala.jdk.CollectionConverters._

/**
 * Sends these objects to the client's offline database (the "Synchronize to Device" activity).
 */
class PushToClientFeedback(ids: Seq[IDravivoIdentifier]) extends Feedback {
  override def getObjectIdsToSendBack: util.Collection[IDravivoIdentifier] = ids.asJava
}
