/*
 * Visibility settings that extend the editability settings with a list of user role names and an
 * IgnoreSecurity flag, and reuse the inherited conditions and attribute.
 */
package com.dravivo.webui.model.forms

import java.util

import com.dravivo.modelstorage.{
  ModelElement, ModelProperty
}

class ModelConditionalVisibilitySettings(id: util.UUID, container: ModelElement) extends ModelConditionalEditabilitySettings(id, container) {

  @ModelProperty(name = "UserRoles", elementType=classOf[String])
  protected var userRoles: util.List[String] = new util.ArrayList()
  /**
   * Initialised with an underscore, so the flag is false until it is set.
   */
  @ModelProperty(name = "IgnoreSecurity")
  protected var ignoreSecurity: Boolean = _

  def this(container: ModelElement) = {
    this(null, container)
  }

  def getUserRoles: util.List[String] = {
    util.Collections.unmodifiableList(userRoles)
  }

  def getIgnoreSecurity: Boolean = {
    ignoreSecurity
  }

}
