/*
 * Form base that is a full page: it adds a URL, empty by default, and a title text, null by
 * default, to the inherited name and widgets.
 */
package com.dravivo.webui.model.forms

import java.util.UUID

import com.dravivo.modelstorage.{ModelElement, ModelElementImpl, ModelProperty}

import com.dravivo.model.texts.ModelText

class ModelPage(id: UUID, container: ModelElement) extends ModelFormBase(id, container) {
  @ModelProperty(name = "Url")
  protected var url: String = ""
  @ModelProperty(name = "Title")
  protected var title: ModelText = _

  def this(container: ModelElement) = this(null, container)

  def getUrl: String = url
  def getTitle: ModelText = title
}
