/*
 * Abstract base for input widgets that adds on top of the attribute widget base: a required flag
 * with its message, an editability setting, and microflow settings for change, enter and leave
 * events. Each value sits in a protected field tagged with a model property name and is read
 * through a getter that cannot change it.
 */
package com.dravivo.webui.model.forms

import java.util.UUID

import com.dravivo.model.texts.ModelText
import com.dravivo.modelstorage.{ModelElement, ModelProperty}

abstract class ModelInputWidget(id: UUID, container: ModelElement) extends ModelAttributeWidget(id, container) {

  /**
   * The auxiliary constructor passes a null id, along with the container, to the primary
   * constructor.
   */
  def this(container: ModelElement) = this(null, container)

  @ModelProperty(name = "RequiredMessage") protected var requiredMessage: ModelText = _
  @ModelProperty(name = "OnChangeMicroflowSettings") protected var onChangeMicroflowSettings: ModelMicroflowSettings = _
  @ModelProperty(name = "OnEnterMicroflowSettings") protected var onEnterMicroflowSettings: ModelMicroflowSettings = _
  @ModelProperty(name = "OnLeaveMicroflowSettings") protected var onLeaveMicroflowSettings: ModelMicroflowSettings = _
  @ModelProperty(name = "Required") protected var required: Boolean = _
  @ModelProperty(name = "Editable") protected var editable: ModelEditableEnum = _

  def getRequiredMessage: ModelText = { requiredMessage }
  def getOnChangeMicroflowSettings: ModelMicroflowSettings = { onChangeMicroflowSettings }
  def getOnEnterMicroflowSettings: ModelMicroflowSettings = { onEnterMicroflowSettings }
  def getOnLeaveMicroflowSettings: ModelMicroflowSettings = { onLeaveMicroflowSettings }
  def getRequired: Boolean = { required }
  def getEditable: ModelEditableEnum = { editable }

}
