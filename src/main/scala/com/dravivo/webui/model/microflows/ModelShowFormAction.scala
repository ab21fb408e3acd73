package com.dravivo.webui.model.microflows

import com.dravivo.model.microflows.ModelMicroflowAction
import com.dravivo.modelstorage.{ModelElement, ModelProperty}
import com.dravivo.webui.model.forms.ModelFormSettings
import java.{util => J}

/**
  * Microflow activity that shows a page.
  */
class ModelShowFormAction(id: J.UUID, container: ModelElement) extends ModelMicroflowAction(id, container) {

  /**
   * Both fields start as null and this class never assigns them, so each getter returns null until
   * other code fills in the value.
   */
  @ModelProperty(name = "FormSettings")
  protected var formSettings: ModelFormSettings = _

  @ModelProperty(name = "FormObjectVariable")
  protected var formObjectVariable: String = _

  def this(container: ModelElement) = {
    this(null, container)
  }

  /**
    * Returns the settings of the form to be shown.
    */
  def getFormSettings: ModelFormSettings = { formSettings }

  /**
    * If nonnull, the name of the microflow variable from which to get the object to be
    * shown in the page.
    */
  def getFormObjectVariable: String = { formObjectVariable }

}
