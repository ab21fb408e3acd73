// Stand-in for the host's model: the signature of a microflow or nanoflow document (name, parameters, return type,
// allowed roles). The sample app's microflow bodies are app code, not model.
package com.dravivo.model.microflows

import java.util.UUID

import com.dravivo.modelstorage.{ModelElement, ModelElementImpl, ModelProperty}

abstract class ModelMicroflowBase(id: UUID, container: ModelElement) extends ModelElementImpl(id, container) {
  @ModelProperty(name = "Name") protected var documentName: String = _
  @ModelProperty(name = "Parameters", elementType = classOf[ModelMicroflowParameter])
  protected var parameters: java.util.List[ModelMicroflowParameter] = new java.util.ArrayList
  @ModelProperty(name = "ReturnType") protected var returnType: String = "Void"

  def name(): String = documentName
  def getParameters: java.util.List[ModelMicroflowParameter] = java.util.Collections.unmodifiableList(parameters)
  /** Module name plus document name, as app code and the client name it. */
  def getQualifiedName: String = getContainer match {
    case module: com.dravivo.model.projects.ModelModule => module.getName + "." + documentName
    case _ => documentName
  }
}

class ModelMicroflow(id: UUID, container: ModelElement) extends ModelMicroflowBase(id, container) {
  @ModelProperty(name = "AllowedUserRoles", elementType = classOf[String])
  protected var allowedUserRoles: java.util.List[String] = new java.util.ArrayList

  def getAllowedUserRoles: java.util.Set[String] = new java.util.HashSet(allowedUserRoles)
}

class ModelNanoflow(nanoflowId: UUID, container: ModelElement) extends ModelMicroflowBase(nanoflowId, container) {
  override def id(): UUID = nanoflowId
}

class ModelMicroflowParameter(id: UUID, container: ModelElement) extends ModelElementImpl(id, container) {
  @ModelProperty(name = "Name") protected var name: String = _
  @ModelProperty(name = "Type") protected var `type`: String = _

  def getName: String = name
}
