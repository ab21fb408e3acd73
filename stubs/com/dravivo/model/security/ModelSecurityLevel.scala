// Stand-in for the host's model: the project's security (its level, from the model file's "Security").
package com.dravivo.model.security

class ModelProjectSecurity(level: ModelSecurityLevel) {
  def securityLevel(): ModelSecurityLevel = level
}
