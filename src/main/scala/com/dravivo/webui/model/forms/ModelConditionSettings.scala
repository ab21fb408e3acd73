/*
 * Holds conditions, an attribute, user roles and an ignore-security flag as a model element whose
 * fields are bound through @ModelProperty. Both list fields start as empty ArrayLists, so their
 * getters return empty lists rather than null.
 */
package com.dravivo.webui.model.forms

import java.util.{Collections, UUID}

import com.dravivo.model.enumerations.ModelCondition
import com.dravivo.modelstorage.{ModelElement, ModelElementImpl, ModelProperty}

class ModelConditionSettings(id: UUID, container: ModelElement) extends ModelElementImpl(id, container) {
  def this(container: ModelElement) = this(null, container)

  /**
   * elementType names the list's element class, which the generic type alone loses to erasure at
   * runtime.
   */
  @ModelProperty(name = "Conditions", elementType = classOf[ModelCondition])
  protected var conditions: java.util.List[ModelCondition] = new java.util.ArrayList[ModelCondition]

  @ModelProperty(name = "Attribute")
  protected var attribute: String = _

  @ModelProperty(name = "UserRoles", elementType = classOf[String])
  protected var userRoles: java.util.List[String] = new java.util.ArrayList[String];

  @ModelProperty(name = "IgnoreSecurity")
  protected var ignoreSecurity: Boolean = _

  /**
   * Wraps the list in a read-only view: callers cannot add or remove entries, yet later changes to
   * the underlying list still show through.
   */
  def getConditions: java.util.List[ModelCondition] = {
    Collections.unmodifiableList(conditions)
  }

  def getAttribute: String = {
    attribute
  }

  def getUserRoles: java.util.List[String] = {
    Collections.unmodifiableList(userRoles)
  }

  def getIgnoreSecurity: Boolean = {
    ignoreSecurity
  }
}
