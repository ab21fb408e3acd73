package com.dravivo.webui.reporting

import java.math.BigDecimal

import scala.jdk.CollectionConverters._

import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

import com.dravivo.systemwideinterfaces.core.meta.IMetaPrimitive.PrimitiveType
import com.dravivo.webui.reporting.generation.parametersecurity.{BooleanSecurity, NumericSecurity}
import com.dravivo.webui.reporting.register.{ParameterInfo, ParameterNumericConstraint}

/** The rules of parameter security: which values of a numeric or boolean parameter a user's roles allow. */
class ParameterSecurityTest {
  private val user = Set("User").asJava
  private val admin = Set("Administrator").asJava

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

  @Test def aNumericConstraintAllowsItsRangeToItsRolesOnly(): Unit = {
    val info = numeric(PrimitiveType.Decimal, "10", "20", "User")
    val ranges = new NumericSecurity(info, user).getPossibleNumericValues.asScala
    assertEquals(1, ranges.size)
    assertTrue(ranges.head.contains(new BigDecimal("10")))
    assertTrue(ranges.head.contains(new BigDecimal("19.99")))
    assertFalse(ranges.head.contains(new BigDecimal("20")), "the end is not in the range")
    assertTrue(new NumericSecurity(info, admin).getPossibleNumericValues.isEmpty, "a constraint of other roles gives nothing")
  }

  @Test def onlyFloatBoundsKeepTheirDecimalsAndAnOpenSideIsInfinite(): Unit = {
    val integer = new NumericSecurity(numeric(PrimitiveType.Integer, "2.9", null, "User"), user).getPossibleNumericInfo
    assertEquals("false", integer.get("isRange"))
    assertEquals(List(new BigDecimal(2), Double.PositiveInfinity), integer.get("values").asInstanceOf[java.util.List[java.util.List[Any]]].get(0).asScala.toList)
    val float = new NumericSecurity(numeric(PrimitiveType.Float, null, "2.9", "User"), user).getPossibleNumericInfo
    assertEquals(List(Double.NegativeInfinity, new BigDecimal("2.9")), float.get("values").asInstanceOf[java.util.List[java.util.List[Any]]].get(0).asScala.toList)
  }

  @Test def booleanValuesGoToTheRolesGivenThem(): Unit = {
    val info = new ParameterInfo("Paid")
    info.setPrimitiveType(PrimitiveType.Boolean)
    info.addBooleanUserRoleName(true, List("User", "Administrator").asJava)
    info.addBooleanUserRoleName(false, List("Administrator").asJava)
    assertEquals(List(true), new BooleanSecurity(info, user).getPossibleBooleanValues.asScala.toList)
    assertEquals(List("true", "false"), new BooleanSecurity(info, admin).getPossibleBooleanValuesAsString.asInstanceOf[java.util.List[String]].asScala.toList)
    assertTrue(new BooleanSecurity(new ParameterInfo("Other"), user).getPossibleBooleanValues.isEmpty)
  }
}
