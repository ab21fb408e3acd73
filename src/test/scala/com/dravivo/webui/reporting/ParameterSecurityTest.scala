/*
 * Checks how numeric and boolean report parameters are restricted by user roles.
 * SeriesParameterProcessor rejects a value with UserException, while NumericSecurity and
 * BooleanSecurity list the values a role set may choose. numeric builds a ParameterInfo named
 * Amount with one range constraint for the given roles. accepts runs a value through the processor
 * for a session whose user holds the given roles and turns a UserException into false.
 */
package com.dravivo.webui.reporting

import java.math.BigDecimal

import scala.jdk.CollectionConverters._

import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

import com.dravivo.basis.session.{Session, User}
import com.dravivo.systemwideinterfaces.core.UserException
import com.dravivo.systemwideinterfaces.core.meta.IMetaPrimitive.PrimitiveType
import com.dravivo.webui.TestServer
import com.dravivo.webui.reporting.generation.SeriesParameterProcessor
import com.dravivo.webui.reporting.generation.parametersecurity.{BooleanSecurity, NumericSecurity}
import com.dravivo.webui.reporting.register.{ParameterInfo, ParameterNumericConstraint}
import com.dravivo.webui.requesthandling.ClientContext

/** The rules of parameter security: which values of a numeric or boolean parameter a user's roles allow. */
class ParameterSecurityTest {
  private val user = Set("User").asJava
  private val admin = Set("Administrator").asJava

  /**
   * A null begin or end leaves that side of the range unset, which the tests expect to behave as
   * open.
   */
  private def numeric(primitiveType: PrimitiveType, begin: String, end: String, roles: String*): ParameterInfo = {
    val info = new ParameterInfo("Amount")
    info.setPrimitiveType(primitiveType)
    val constraint = new ParameterNumericConstraint
    Option(begin).foreach(b => constraint.setBegin(new BigDecimal(b)))
    Option(end).foreach(e => constraint.setEnd(new BigDecimal(e)))
    constraint.addUserRoles(roles.asJava)
    info.addParameterConstraint(constraint)
    info
  }

  /** Whether the report's parameter processing takes this value of the parameter from a user of these roles. */
  private def accepts(info: ParameterInfo, roles: String*)(value: String): Boolean = {
    val session = new Session(TestServer.shared.runtime.getMainComponent, Some(new User("u", "", roles, null, false)), false)
    val processor = new SeriesParameterProcessor(new ClientContext(session), null, null, null)
    try { processor.getTypedParameterValues(List(info).asJava, Map("Amount" -> value).asJava); true }
    catch { case _: UserException => false }
  }

  @Test def aNumericConstraintAllowsItsRangeToItsRolesOnly(): Unit = {
    val decimal = numeric(PrimitiveType.Decimal, "10", "20", "User")
    // Administrator is a role of the parameter but not of its constraint, so the check for
    // Administrator below finds no allowed range.
    decimal.addUserRoles(List("User", "Administrator").asJava)
    // The range includes its begin and excludes its end: 10 and 19.99 pass, while 20 and 9.99 do
    // not.
    assertEquals(List(true, true, false, false), List("10", "19.99", "20", "9.99").map(accepts(decimal, "User")), "the end is not in the range")
    assertFalse(accepts(decimal, "Administrator")("15"), "a constraint of other roles gives nothing")
    // For an Integer parameter the begin 2.9 is cut to 2, so 2 passes and 1 does not. With no end,
    // even 1E30 passes.
    val integer = numeric(PrimitiveType.Integer, "2.9", null, "User")
    integer.addUserRoles(List("User").asJava)
    assertEquals(List(true, false, true), List("2", "1", "1E30").map(accepts(integer, "User")), "an open end takes any larger value")
  }

  @Test def onlyFloatBoundsKeepTheirDecimalsAndAnOpenSideIsInfinite(): Unit = {
    // isRange comes back as the string "false", and values as a list of [begin, end] pairs. An
    // Integer bound is cut to a whole BigDecimal, and a missing side becomes a Double infinity.
    val integer = new NumericSecurity(numeric(PrimitiveType.Integer, "2.9", null, "User"), user).getPossibleNumericInfo
    assertEquals("false", integer.get("isRange"))
    assertEquals(List(new BigDecimal(2), Double.PositiveInfinity), integer.get("values").asInstanceOf[java.util.List[java.util.List[Any]]].get(0).asScala.toList)
    // A Float bound keeps its decimals, so 2.9 stays 2.9.
    val float = new NumericSecurity(numeric(PrimitiveType.Float, null, "2.9", "User"), user).getPossibleNumericInfo
    assertEquals(List(Double.NegativeInfinity, new BigDecimal("2.9")), float.get("values").asInstanceOf[java.util.List[java.util.List[Any]]].get(0).asScala.toList)
  }

  @Test def booleanValuesGoToTheRolesGivenThem(): Unit = {
    val info = new ParameterInfo("Paid")
    info.setPrimitiveType(PrimitiveType.Boolean)
    // true is granted to User and Administrator, and false only to Administrator. A User therefore
    // gets [true], and an Administrator gets both, listed true first.
    info.addBooleanUserRoleName(true, List("User", "Administrator").asJava)
    info.addBooleanUserRoleName(false, List("Administrator").asJava)
    assertEquals(List(true), new BooleanSecurity(info, user).getPossibleBooleanValues.asScala.toList)
    assertEquals(List("true", "false"), new BooleanSecurity(info, admin).getPossibleBooleanValuesAsString.asInstanceOf[java.util.List[String]].asScala.toList)
    // A parameter with no boolean role entries offers no values at all.
    assertTrue(new BooleanSecurity(new ParameterInfo("Other"), user).getPossibleBooleanValues.isEmpty)
  }
}
