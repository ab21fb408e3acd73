/*
 * Pairs an entity name with the form settings used for it, both as model properties.
 */
package com.dravivo.webui.model.forms;

import com.dravivo.modelstorage.{ModelElement, ModelElementImpl, ModelProperty}
import java.util.UUID

class ModelFormForSpecialization(id: UUID, container: ModelElement) extends ModelElementImpl(id, container) {
  /**
   * Both fields start as null, so getFormSettings and getEntity return null until the properties
   * are filled.
   */
  @ModelProperty(name="FormSettings")
  protected var formSettings: ModelFormSettings = _

  @ModelProperty(name="Entity")
  protected var entity: String = _

  def getFormSettings: ModelFormSettings = formSettings
  def getEntity: String = entity
  def this(container: ModelElement) {
    this(null, container);
  }
}
