package com.dravivo.webui.reporting.generation.parametersecurity;

import com.dravivo.systemwideinterfaces.DravivoRuntimeException;
import com.dravivo.systemwideinterfaces.core.meta.IMetaPrimitive;
import com.dravivo.webui.reporting.internal.DataRange;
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
		// The linked map keeps "isRange" before "values" when the map is iterated.
		HashMap<String, Object> numericInfo = new LinkedHashMap<String, Object>();
		// Stored as the string "true" or "false", not as a Boolean.
		numericInfo.put("isRange", Boolean.toString(this.parameterInfo.isRange()).toLowerCase(Locale.ENGLISH));
		List<DataRange<BigDecimal>> valuesArray = this.getPossibleNumericValues();
		List<List<Object>> valuesList = new ArrayList<List<Object>>(valuesArray.size());
		for (DataRange<BigDecimal> value : valuesArray) {
			List<Object> idValueList = new ArrayList<Object>(2);
			// An unbounded side is reported as an infinity.
			idValueList.add(value.mustApplyBegin() ? value.getBegin() : Double.NEGATIVE_INFINITY);
			idValueList.add(value.mustApplyEnd() ? value.getEnd() : Double.POSITIVE_INFINITY);
			valuesList.add(idValueList);
		}
		numericInfo.put("values", valuesList);
		return numericInfo;
	}
	
	/**
	 * Returns one [begin, end) range per applied constraint. A side that must not be applied
	 * stays open (null).
	 */
	public List<DataRange<BigDecimal>> getPossibleNumericValues() {
		List<DataRange<BigDecimal>> numericIntervalList = new ArrayList<DataRange<BigDecimal>>();
		for (ParameterConstraint constraint : this.parameterInfo.getConstraints()) {
			// Only check the constraints that have to be applied for this user
			if (constraint.shouldBeApplied(this.userRoleNames)) {
				if (constraint instanceof ParameterNumericConstraint) {
					ParameterNumericConstraint numericConstraint = (ParameterNumericConstraint) constraint;
					DataRange<BigDecimal> constraintValue;
					// Float parameters keep decimal bounds. Other types truncate through
					// longValue, so 2.9 becomes 2 and -2.9 becomes -2.
					if (this.parameterInfo.getPrimitiveType() == IMetaPrimitive.PrimitiveType.Float) {
						BigDecimal begin;
						if (numericConstraint.mustApplyBegin()) {
							begin = numericConstraint.getBegin();
						} else {
							begin = null;
						}
						BigDecimal end;
						if (numericConstraint.mustApplyEnd()) {
							end = numericConstraint.getEnd();
						} else {
							end = null;
						}
						constraintValue = new DataRange<BigDecimal>(begin, end);
					} else {
						BigDecimal begin;
						if (numericConstraint.mustApplyBegin()) {
							begin = new BigDecimal(numericConstraint.getBegin().longValue());
						} else {
							begin = null;
						}
						BigDecimal end;
						if (numericConstraint.mustApplyEnd()) {
							end = new BigDecimal(numericConstraint.getEnd().longValue());
						} else {
							end = null;
						}
						constraintValue = new DataRange<BigDecimal>(begin, end);
					}
					numericIntervalList.add(constraintValue);
				} else {
					// One applied constraint of the wrong kind fails the whole list rather than
					// being skipped.
					throw new DravivoRuntimeException("Invalid constraint for numeric parameter type: " + constraint);
				}
			}
		}
		return numericIntervalList;
	}
}
