package com.dravivo.webui.feedback

import java.util

import com.dravivo.systemwideinterfaces.core.{IContext, IDravivoIdentifier, IFeedback}

/**
 * An instruction for the client, made by an action: its type, its target and its arguments (params).
 */
abstract class Feedback extends IFeedback {
  var feedbackType: IFeedback.Type = _
  var targetType: IFeedback.TargetType = IFeedback.TargetType.SYSTEM
  val params: util.Map[String, Any] = new util.LinkedHashMap[String, Any]()

  override def getType: IFeedback.Type = feedbackType
  override def getTargetType: IFeedback.TargetType = targetType
  override def getParams: util.Map[String, AnyRef] = params.asInstanceOf[util.Map[String, AnyRef]]
  override def getContext: IContext = null

  /**
   * The objects this feedback names, which the client must get in the answer's state.
   */
  def getObjectIdsToSendBack: util.Collection[IDravivoIdentifier] = util.Collections.emptyList()
}
