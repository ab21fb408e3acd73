/*
 * Builds a REFRESH_OBJECT feedback for one object, sending its id as a decimal string with its
 * entity name, and returning that id so the object goes with the answer's state.
 */
package com.dravivo.webui.feedback

import java.util

import com.dravivo.systemwideinterfaces.core.{IDravivoIdentifier, IFeedback}
import com.dravivo.webui.feedback.RefreshObjectParamNames._

/**
 * Tells the client to refresh one object.
 */
class RefreshObjectFeedback(id: IDravivoIdentifier) extends Feedback {
  feedbackType = IFeedback.Type.REFRESH_OBJECT
  targetType = IFeedback.TargetType.OBJECT
  params.put(OBJECT_GUID_PARAM, id.toLong.toString)
  params.put(OBJECT_CLASS, id.getObjectType)

  override def getObjectIdsToSendBack: util.Collection[IDravivoIdentifier] = util.Collections.singletonList(id)
}
