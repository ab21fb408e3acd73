/*
 * Argument passed on a form call, linking a widget to a parameter name; both are annotated
 * properties that stay null until assigned.
 */
package com.dravivo.webui.model.forms

import java.{util => ju}

import com.dravivo.modelstorage.{ModelElementImpl, ModelProperty, ModelElement => Element}

class ModelFormCallArgument(id: ju.UUID, container: Element) extends ModelElementImpl(id, container) {
  def this(container: Element) = this(null, container)

  @ModelProperty(name = "Widget") protected var widget: ModelWidget = null
  @ModelProperty(name = "ParameterName") protected var parameterName: String = null

  def getWidget: ModelWidget = widget

  def getParameterName: String = parameterName

}
