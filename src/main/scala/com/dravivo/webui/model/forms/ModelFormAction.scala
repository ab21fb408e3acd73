/*
 * Action element that holds one FormSettings model property, read through getFormSettings, which
 * returns null until the property is set.
 */
package com.dravivo.webui.model.forms;

import com.dravivo.modelstorage.{ModelElement, ModelProperty}
import java.util.UUID

class ModelFormAction(id: UUID, container: ModelElement) extends ModelActionBase(id, container) {
  @ModelProperty(name="FormSettings")
  protected var formSettings: ModelFormSettings = _

  def getFormSettings: ModelFormSettings = formSettings
  def this(container: ModelElement) {
    this(null, container);
  }
}
