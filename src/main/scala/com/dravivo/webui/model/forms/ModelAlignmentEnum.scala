package com.dravivo.webui.model.forms

/**
 * Enumeration of the model; stringValue is the mixed-case model value.
 */
final class ModelAlignmentEnum private (val stringValue: String) {
  override def toString: String = stringValue
}

object ModelAlignmentEnum {
  val LEFT = new ModelAlignmentEnum("Left")
  val CENTER = new ModelAlignmentEnum("Center")
  val RIGHT = new ModelAlignmentEnum("Right")
}
