/*
 * Pairs a language code with its text as a model element, both fields bound through @ModelProperty
 * and read back through plain getters.
 */
package com.dravivo.webui.model.customwidgets

import java.util.UUID

import com.dravivo.modelstorage.{ModelElement, ModelElementImpl, ModelProperty}

class ModelWidgetTranslation(id: UUID, container: ModelElement) extends ModelElementImpl(id, container) {
  def this(container: ModelElement) = this(null, container)

  @ModelProperty(name = "LanguageCode")
  protected var languageCode: String = _

  @ModelProperty(name = "Text")
  protected var text: String = _

  def getLanguageCode: String = languageCode

  def getText: String = text
}
