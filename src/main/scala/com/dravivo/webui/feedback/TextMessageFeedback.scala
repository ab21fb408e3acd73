/*
 * Builds a non-blocking informational text-message feedback aimed at the system, keeping the
 * message type, content and blocking flag as entries in the inherited params map.
 */
package com.dravivo.webui.feedback

import com.dravivo.systemwideinterfaces.core.IFeedback
import com.dravivo.webui.feedback.TextMessageParamNames._

class TextMessageFeedback extends Feedback {
  feedbackType = IFeedback.Type.TEXT_MESSAGE
  targetType = IFeedback.TargetType.SYSTEM
  setMessageType(IFeedback.MessageType.INFO)
  setMessageContent("")
  setBlocking(false)

  final def setMessageType(messageType: IFeedback.MessageType): Unit = {
    // Stored in lowercase, so INFO is kept as "info".
    params.put(MESSAGE_TYPE_PARAM, messageType.toString.toLowerCase)
  }

  final def setMessageContent(message: String): Unit = {
    params.put(MESSAGE_CONTENT_PARAM, message)
  }

  final def setBlocking(blocking: Boolean): Unit = {
    params.put(BLOCKING_PARAM, blocking)
  }
  override def hashCode(): Int = getClass.hashCode()

  /**
   * Equality is reference identity; a hashCode shared by every instance of the class stays
   * consistent with it.
   */
  override def equals(obj: Any): Boolean = this eq obj.asInstanceOf[Object]
}
