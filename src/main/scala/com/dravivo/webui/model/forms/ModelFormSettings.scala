/*
 * Model element describing a form to show: a translatable title, the form as a plain String, and a
 * location, each read through its getter.
 */
package com.dravivo.webui.model.forms;

import com.dravivo.model.texts.ModelText
import com.dravivo.modelstorage.{ModelElement, ModelElementImpl, ModelProperty}
import java.util.UUID

class ModelFormSettings(id: UUID, container: ModelElement) extends ModelElementImpl(id, container) {
  @ModelProperty(name="FormTitle")
  protected var formTitle: ModelText = _

  /**
   * The form is kept as a String, not as an element reference, and stays null until it is set.
   */
  @ModelProperty(name="Form")
  protected var form: String = _

  @ModelProperty(name="Location")
  protected var location: ModelFormLocation = _

  def getFormTitle: ModelText = formTitle
  def getForm: String = form
  def getLocation: ModelFormLocation = location
  def this(container: ModelElement) {
    this(null, container);
  }
}
