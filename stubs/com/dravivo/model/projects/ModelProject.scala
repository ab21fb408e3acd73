// Stand-in for the host's model: the project (deployment id, runtime version) and its modules, each holding its
// documents (pages, snippets, microflows, data sets, ...).
package com.dravivo.model.projects

import java.util.UUID

import com.dravivo.modelstorage.{ModelElement, ModelElementImpl}

import scala.jdk.CollectionConverters._

class ModelProject(id: UUID, val deploymentID: String, runtimeVersion: String) extends ModelElementImpl(id, null) {
  private var moduleList: List[ModelModule] = Nil

  def getDeploymentID: String = deploymentID
  def getRuntimeVersion: String = runtimeVersion
  def modules(): List[ModelModule] = moduleList
  private[dravivo] def setModules(modules: List[ModelModule]): Unit = moduleList = modules
}

class ModelModule(id: UUID, project: ModelElement, moduleName: String) extends ModelElementImpl(id, project) {
  private var documents: List[ModelElement] = Nil

  def name(): String = moduleName
  def getName: String = moduleName
  def allDocuments: List[ModelElement] = documents
  def getDocuments[T](cls: Class[T]): java.util.List[T] = documents.collect { case d if cls.isInstance(d) => cls.cast(d) }.asJava
  private[dravivo] def setDocuments(docs: List[ModelElement]): Unit = documents = docs
}
