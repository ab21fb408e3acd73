// Stand-in for the host's project model element (TEMPORARY).
package com.dravivo.model.projects

class ModelProject(val deploymentID: String, runtimeVersion: String) {
  def getDeploymentID: String = deploymentID
  def getRuntimeVersion: String = runtimeVersion
}
