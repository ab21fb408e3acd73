/*
 * Mobile button model that adds form settings and an entity name string. Both start null and their
 * getters return them unchanged.
 */
package com.dravivo.webui.model.forms

import com.dravivo.modelstorage.ModelProperty
import java.util.UUID

import com.dravivo.modelstorage.ModelElement

class ModelNewButton(id: UUID, container: ModelElement) extends ModelMobileButton(id, container) {

  def this(container: ModelElement) = this(null, container)

  @ModelProperty(name="FormSettings")
  protected var formSettings : ModelFormSettings = null

  /**
   * Stored as a plain string rather than a typed reference, so nothing here checks that it names
   * an existing entity.
   */
  @ModelProperty(name="Entity")
  protected var entity : String = null

  def getFormSettings : ModelFormSettings = {
    return formSettings
  }

  def getEntity : String = {
    return entity
  }

}
