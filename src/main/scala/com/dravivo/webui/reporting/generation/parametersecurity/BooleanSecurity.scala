package com.dravivo.webui.reporting.generation.parametersecurity

import scala.jdk.CollectionConverters._

import com.dravivo.webui.reporting.register.ParameterInfo

/** The boolean values (true, false) a user's roles were given for a boolean parameter. */
class BooleanSecurity(info: ParameterInfo, roles: java.util.Set[String])
    extends ParameterSecurity(info, roles) {

  def getPossibleBooleanValues: java.util.List[java.lang.Boolean] =
    Seq(true -> parameterInfo.getTrueBooleanUserRoleNames, false -> parameterInfo.getFalseBooleanUserRoleNames)
      .collect { case (value, roles) if hasRight(roles, userRoleNames) => java.lang.Boolean.valueOf(value) }.asJava

  /** The same values as texts ("true", "false"), as the client gets them. */
  def getPossibleBooleanValuesAsString: Object = getPossibleBooleanValues.asScala.map(_.toString).asJava
}
