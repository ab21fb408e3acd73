// Stand-in for the host's model: the project's security (its level, from the model file's "Security").
package com.dravivo.model.security

final class ModelSecurityLevel private (val name: String) {
  override def toString: String = name
}

object ModelSecurityLevel {
  val CHECKNOTHING = new ModelSecurityLevel("CheckNothing")
  val PROTOTYPE = new ModelSecurityLevel("Prototype")
  val CHECKEVERYTHING = new ModelSecurityLevel("CheckEverything")
  val values: Seq[ModelSecurityLevel] = Seq(CHECKNOTHING, PROTOTYPE, CHECKEVERYTHING)
  def valueOf(name: String): ModelSecurityLevel =
    values.find(_.name.equalsIgnoreCase(name)).getOrElse(throw new IllegalArgumentException("No security level '" + name + "'"))
}

class ModelProjectSecurity(level: ModelSecurityLevel) {
  def securityLevel(): ModelSecurityLevel = level
  def getSecurityLevel: ModelSecurityLevel = level
}
