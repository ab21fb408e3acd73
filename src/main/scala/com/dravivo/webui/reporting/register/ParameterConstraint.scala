package com.dravivo.webui.reporting.register

import java.util.UUID

import scala.jdk.CollectionConverters._

/**
 * A constraint of a data set parameter, with the model id it came from and the user roles it applies to: it applies
 * to a user with one of them.
 */
abstract class ParameterConstraint {
  private var id: UUID = _
  private val userRoleNames = new java.util.HashSet[String]()

  def getId: UUID = id
  def setId(value: UUID): Unit = id = value
  def addUserRoles(roles: java.util.List[String]): Unit = userRoleNames.addAll(roles)
  def shouldBeApplied(roles: java.util.Set[String]): Boolean = roles.asScala.exists(userRoleNames.contains)
}

/** Numeric values between a begin and an end; a side whose bound is not set is open. */
class ParameterNumericConstraint extends ParameterConstraint {
  private var begin: java.math.BigDecimal = _
  private var end: java.math.BigDecimal = _

  def getBegin: java.math.BigDecimal = begin
  def setBegin(value: java.math.BigDecimal): Unit = begin = value
  def getEnd: java.math.BigDecimal = end
  def setEnd(value: java.math.BigDecimal): Unit = end = value
  def mustApplyBegin: Boolean = begin != null
  def mustApplyEnd: Boolean = end != null
  override def toString: String = s"numeric [$begin, $end]"
}

/** The objects of an object parameter that an XPath constraint ("[...]") matches. */
class ParameterObjectConstraint(xpathConstraint: String) extends ParameterConstraint {
  def getXPathConstraint: String = xpathConstraint
  override def toString: String = s"object $xpathConstraint"
}
