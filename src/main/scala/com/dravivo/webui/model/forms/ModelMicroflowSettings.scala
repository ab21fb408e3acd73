/*
 * Settings of a microflow call: the microflow's name, which entity is passed, and whether a list
 * argument is expected. Until the model sets them, the defaults are an empty name,
 * ModelPassEntityType.NONE and false.
 */
package com.dravivo.webui.model.forms

import java.util.UUID

import com.dravivo.modelstorage.{ModelElement, ModelElementImpl, ModelProperty}

class ModelMicroflowSettings(id: UUID, container: ModelElement) extends ModelElementImpl(id, container) {
  @ModelProperty(name = "Microflow")
  protected var microflow: String = ""
  @ModelProperty(name = "PassEntity")
  protected var passEntity: ModelPassEntityType = ModelPassEntityType.NONE
  @ModelProperty(name = "ExpectListArgument")
  protected var expectListArgument: Boolean = _

  def this(container: ModelElement) = this(null, container)

  def getMicroflow: String = microflow
  def getPassEntity: ModelPassEntityType = passEntity
  def getExpectListArgument: Boolean = expectListArgument
}
