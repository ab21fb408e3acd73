package com.dravivo.webui.model.forms

/**
 * Enumeration of the model; stringValue is the mixed-case model value.
 */
final class ModelFormLocation private (val stringValue: String) {
  override def toString: String = stringValue
}

object ModelFormLocation {
  val CONTENT = new ModelFormLocation("Content")
  val POPUP = new ModelFormLocation("Popup")
  val MODALPOPUP = new ModelFormLocation("ModalPopup")
}
