/*
 * Action element with one MicroflowSettings model property, read through getMicroflowSettings,
 * which returns null until the property is set.
 */
package com.dravivo.webui.model.forms;

import com.dravivo.modelstorage.{ModelElement, ModelProperty}
import java.util.UUID

class ModelMicroflowAction(id: UUID, container: ModelElement) extends ModelActionBase(id, container) {
  @ModelProperty(name="MicroflowSettings")
  protected var microflowSettings: ModelMicroflowSettings = _

  def getMicroflowSettings: ModelMicroflowSettings = microflowSettings
  def this(container: ModelElement) {
    this(null, container);
  }
}
