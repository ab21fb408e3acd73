package com.dravivo.webui.reporting.generation.parametersecurity

import scala.jdk.CollectionConverters._

import com.dravivo.webui.reporting.register.ParameterInfo

/** The values of a report parameter that a user's roles may use. */
abstract class ParameterSecurity(protected val parameterInfo: ParameterInfo, protected val userRoleNames: java.util.Set[String]) {

  /** True when one of the user's roles is among the roles given to a value (none when there are none). */
  protected def hasRight(valueUserRoleNames: java.util.Set[String], userRoleNames: java.util.Set[String]): Boolean =
    valueUserRoleNames != null && userRoleNames.asScala.exists(valueUserRoleNames.contains)
}
