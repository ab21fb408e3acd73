/*
 * Turns the numeric constraints that apply to the user's role names into begin and end BigDecimal
 * pairs. A missing bound is filled with Long.MIN_VALUE or Long.MAX_VALUE. Float parameters keep
 * their decimal bounds, and other primitive types have theirs cut to long. getPossibleNumericInfo
 * wraps these pairs in a map with the parameter's range flag and turns those filler bounds into
 * infinities.
 */
package com.dravivo.webui.reporting.generation.parametersecurity;

import com.dravivo.systemwideinterfaces.DravivoRuntimeException;
import com.dravivo.systemwideinterfaces.core.meta.IMetaPrimitive;
import com.dravivo.webui.reporting.register.ParameterConstraint;
import com.dravivo.webui.reporting.register.ParameterInfo;
import com.dravivo.webui.reporting.register.ParameterNumericConstraint;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * This class represents the specific rules of the security of a numeric parameter
 * at generation time.
 * It returns the constraints that apply for the current user role names.
 */
public class NumericSecurity extends ParameterSecurity {
	
	public NumericSecurity(ParameterInfo parameterInfo,
			Set<String> userRoleNames) {
		super(parameterInfo, userRoleNames);
	}

	/**
	 * @return a map with an "isRange" flag and the constraint "values":
	 * each value is a List that has two entries, begin and end, of the range
	 */
	public HashMap<String, Object> getPossibleNumericInfo() {
		// A LinkedHashMap keeps "isRange" ahead of "values" when the map is iterated.
		HashMap<String, Object> numericInfo = new LinkedHashMap<String, Object>();
		// The flag is stored as the string "true" or "false", not as a Boolean.
		numericInfo.put("isRange", Boolean.toString(this.parameterInfo.isRange()).toLowerCase(Locale.ENGLISH));
		List<BigDecimal[]> valuesArray = this.getPossibleNumericValues();
		List<List<Object>> valuesList = new ArrayList<List<Object>>(valuesArray.size());
		for (BigDecimal[] value : valuesArray) {
			List<Object> boundList = new ArrayList<Object>(value.length);
			for (BigDecimal bigDecimal : value) {
				// Bounds matching the fillers from getPossibleNumericValues become infinities; the
				// match is made on longValue, which drops any fraction.
				if (bigDecimal.longValue() == Long.MIN_VALUE) {
					boundList.add(Double.NEGATIVE_INFINITY);
				} else if (bigDecimal.longValue() == Long.MAX_VALUE) {
					boundList.add(Double.POSITIVE_INFINITY);
				} else {
					boundList.add(bigDecimal);
				}
			}
			valuesList.add(boundList);
		}
		numericInfo.put("values", valuesList);
		return numericInfo;
	}
	
	/**
	 * Returns one pair per applicable constraint in getConstraints order, or an empty list if none
	 * apply.
	 */
	public List<BigDecimal[]> getPossibleNumericValues() {
		List<BigDecimal[]> numericIntervalList = new ArrayList<BigDecimal[]>();
		for (ParameterConstraint constraint : this.parameterInfo.getConstraints()) {
			// Only check the constraints that have to be applied for this user
			if (constraint.shouldBeApplied(this.userRoleNames)) {
				if (constraint instanceof ParameterNumericConstraint) {
					ParameterNumericConstraint numericConstraint = (ParameterNumericConstraint) constraint;
					BigDecimal[] constraintValue;
					// Float bounds stay exact; every other primitive type goes through longValue
					// below, so 3.9 becomes 3 and -3.9 becomes -3.
					if (this.parameterInfo.getPrimitiveType() == IMetaPrimitive.PrimitiveType.Float) {
						BigDecimal begin;
						if (numericConstraint.mustApplyBegin()) {
							begin = numericConstraint.getBegin();
						} else {
							// An unset bound gets a Long extreme, which getPossibleNumericInfo
							// recognizes and maps to an infinity.
							begin = new BigDecimal(Long.MIN_VALUE);
						}
						BigDecimal end;
						if (numericConstraint.mustApplyEnd()) {
							end = numericConstraint.getEnd();
						} else {
							end = new BigDecimal(Long.MAX_VALUE);
						}
						constraintValue = new BigDecimal[]{begin, end};
					} else {
						long begin;
						if (numericConstraint.mustApplyBegin()) {
							begin = numericConstraint.getBegin().longValue();
						} else {
							begin = Long.MIN_VALUE;
						}
						long end;
						if (numericConstraint.mustApplyEnd()) {
							end = numericConstraint.getEnd().longValue();
						} else {
							end = Long.MAX_VALUE;
						}
						constraintValue = new BigDecimal[]{
								new BigDecimal(begin),
								new BigDecimal(end)
								};
					}
					numericIntervalList.add(constraintValue);
				} else {
					// Raised only for applicable constraints of another kind; inapplicable ones
					// are ignored whatever their type.
					throw new DravivoRuntimeException("Invalid constraint for numeric parameter type: " + constraint);
				}
			}
		}
		return numericIntervalList;
	}
}
