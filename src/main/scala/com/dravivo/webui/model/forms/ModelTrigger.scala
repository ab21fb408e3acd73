/*
 * Abstract widget base carrying a caption, a render mode and an image string, each a ModelProperty
 * field exposed by a getter, with the references null until assigned. It extends
 * ModelConditionallyVisibleWidget and does not override getChildWidgets.
 */
package com.dravivo.webui.model.forms

import java.util.UUID

import com.dravivo.modelstorage.{ModelElement,ModelProperty}
import com.dravivo.model.texts.ModelText

abstract class ModelTrigger(id: UUID, container: ModelElement) extends ModelConditionallyVisibleWidget(id, container) {
  def this(container: ModelElement) = this(null, container)

  @ModelProperty(name = "Caption")
  protected var caption: ModelText = _

  @ModelProperty(name = "RenderMode")
  protected var renderMode: ModelRenderModeType = _

  @ModelProperty(name = "Image")
  protected var image: String = _

  def getCaption: ModelText = caption
  def getRenderMode: ModelRenderModeType = renderMode
  def getImage: String = image
}
