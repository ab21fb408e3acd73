/*
 * Abstract base for the mobile button models that follow. It holds four annotated properties that
 * every button subclass shares and exposes each through a plain getter. There are no setters, so
 * each value stays at its null default unless something outside these methods writes the protected
 * fields.
 */
package com.dravivo.webui.model.forms

import com.dravivo.modelstorage.ModelProperty
import java.util.UUID

import com.dravivo.modelstorage.ModelElement

abstract class ModelMobileButton(id: UUID, container: ModelElement) extends ModelConditionallyVisibleWidget(id, container) {

  def this(container: ModelElement) = this(null, container)

  @ModelProperty(name="NewCaption")
  protected var newCaption : ModelStaticOrDynamicText = null

  @ModelProperty(name="Image")
  protected var image : String = null

  @ModelProperty(name="RenderType")
  protected var renderType : ModelRenderType = null

  @ModelProperty(name="ButtonStyle")
  protected var buttonStyle : ModelButtonStyle = null

  def getNewCaption: ModelStaticOrDynamicText = {
    return newCaption
  }

  def getImage: String = {
    return image
  }

  def getRenderType: ModelRenderType = {
    return renderType
  }

  def getButtonStyle: ModelButtonStyle = {
    return buttonStyle
  }
}
