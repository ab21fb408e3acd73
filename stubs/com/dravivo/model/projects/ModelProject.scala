// Stand-in for the host's project model element (TEMPORARY).
package com.dravivo.model.projects

class ModelProject(val deploymentID: String, runtimeVersion: String, projectModules: List[ModelModule] = Nil) {
  def getDeploymentID: String = deploymentID
  def getRuntimeVersion: String = runtimeVersion
  def modules(): List[ModelModule] = projectModules
}

// Stand-in for the host's module model element (TEMPORARY: name and documents only).
class ModelModule(moduleName: String, val allDocuments: List[AnyRef]) {
  def name(): String = moduleName
}
