/*
 * Key strings for a text message's type, content and blocking flag.
 */
package com.dravivo.webui.feedback

private[feedback] object TextMessageParamNames {
  val MESSAGE_TYPE_PARAM = "MessageType"
  val MESSAGE_CONTENT_PARAM = "MessageContent"
  val BLOCKING_PARAM = "MessageBlock"
}
