/*
 * Abstract captioned control bar item that the single and range search fields extend; the caption
 * is a model text, null until set.
 */
package com.dravivo.webui.model.forms

import java.util.UUID

import com.dravivo.modelstorage.{ModelElement, ModelElementImpl, ModelProperty}

import com.dravivo.model.texts.ModelText

abstract class ModelSearchField(id: UUID, container: ModelElement) extends ModelControlBarItem(id, container) {
  @ModelProperty(name = "Caption")
  protected var caption: ModelText = _

  def this(container: ModelElement) = this(null, container)

  def getCaption: ModelText = caption
}
