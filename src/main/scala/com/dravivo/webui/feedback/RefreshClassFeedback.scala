/*
 * Builds a REFRESH_CLASS feedback whose single param lists entity names; each constructor or
 * setter call replaces that list.
 */
package com.dravivo.webui.feedback

import com.dravivo.systemwideinterfaces.core.IFeedback
import com.dravivo.webui.feedback.RefreshClassParamNames._

/**
 * Tells the client to refresh every object of these entities.
 */
class RefreshClassFeedback() extends Feedback {
  feedbackType = IFeedback.Type.REFRESH_CLASS
  params.put(OBJECT_NAME_LIST_PARAM, List.empty[String])

  def this(classNames: List[String]) = {
    this()
    params.put(OBJECT_NAME_LIST_PARAM, classNames)
  }

  /**
   * Replaces rather than appends: after this(List("A", "B")), setObjectClass("C") leaves
   * List("C").
   */
  final def setObjectClass(objectClass: String): Unit = params.put(OBJECT_NAME_LIST_PARAM, List(objectClass))
}
