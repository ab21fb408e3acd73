package com.dravivo.webui.model.forms

/**
 * Enumeration of the model; stringValue is the mixed-case model value.
 */
final class ModelGridSelectionMode private (val stringValue: String) {
  override def toString: String = stringValue
}

object ModelGridSelectionMode {
  val NONE = new ModelGridSelectionMode("None")
  val SINGLE = new ModelGridSelectionMode("Single")
  val MULTI = new ModelGridSelectionMode("Multi")
  val SIMPLEMULTI = new ModelGridSelectionMode("SimpleMulti")
}
