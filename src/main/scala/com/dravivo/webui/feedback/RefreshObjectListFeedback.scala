/*
 * Builds a REFRESH_OBJECT_LIST feedback; setObjectGuidList sets the private ids and the guid-list
 * param together, so the ids sent back match the listed guids.
 */
package com.dravivo.webui.feedback

import java.util

import scala.jdk.CollectionConverters._

import com.dravivo.systemwideinterfaces.core.{IDravivoIdentifier, IFeedback}
import com.dravivo.webui.feedback.RefreshObjectListParamNames._

/**
 * Tells the client to refresh the objects with these ids.
 */
class RefreshObjectListFeedback() extends Feedback {
  feedbackType = IFeedback.Type.REFRESH_OBJECT_LIST
  targetType = IFeedback.TargetType.OBJECT
  private var ids: List[IDravivoIdentifier] = Nil
  // Runs in the primary constructor so both params exist even with no ids.
  setObjectGuidList(Nil)

  def this(ids: List[IDravivoIdentifier]) = {
    this()
    setObjectGuidList(ids)
  }

  final def setObjectGuidList(objectIds: List[IDravivoIdentifier]): Unit = {
    ids = objectIds
    params.put(OBJECT_GUID_LIST_PARAM, objectIds.map(_.toLong.toString))
    // Reset to empty on every call.
    params.put(OBJECTS_PARAM, Nil)
  }

  override def getObjectIdsToSendBack: util.Collection[IDravivoIdentifier] = ids.asJava
}
