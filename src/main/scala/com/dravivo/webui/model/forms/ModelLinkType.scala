package com.dravivo.webui.model.forms

/**
 * Enumeration of the model; stringValue is the mixed-case model value.
 */
final class ModelLinkType private (val stringValue: String) {
  override def toString: String = stringValue
}

object ModelLinkType {
  val WEB = new ModelLinkType("Web")
  val EMAIL = new ModelLinkType("Email")
  val CALL = new ModelLinkType("Call")
  val TEXT = new ModelLinkType("Text")
}
