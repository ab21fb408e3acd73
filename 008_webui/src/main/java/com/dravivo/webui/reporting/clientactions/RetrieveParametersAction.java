/*
 * Returns, for each input parameter of a report, the values the current user may choose from,
 * nested as "report" then "params" then the parameter name. Values are gathered only when the
 * request's actiontype is "retrieve_params"; otherwise the result holds an empty report map. For
 * each parameter the user's role access is checked first, and one inaccessible parameter aborts
 * the whole request. Each allowed parameter is then handed to a security helper chosen by its
 * primitive type, and that helper's result is stored under the parameter name.
 */
package com.dravivo.webui.reporting.clientactions;

import com.dravivo.core.component.ICore;
import com.dravivo.logging.ILogManager;
import com.dravivo.logging.ILogNode;
import com.dravivo.systemwideinterfaces.core.UserException;
import com.dravivo.systemwideinterfaces.core.meta.IMetaPrimitive;
import com.dravivo.webui.actions.client.ClientAction;
import com.dravivo.webui.actions.client.ClientActionConstants;
import com.dravivo.webui.reporting.generation.parametersecurity.BooleanSecurity;
import com.dravivo.webui.reporting.generation.parametersecurity.DateTimeSecurity;
import com.dravivo.webui.reporting.generation.parametersecurity.EnumSecurity;
import com.dravivo.webui.reporting.generation.parametersecurity.NumericSecurity;
import com.dravivo.webui.reporting.generation.parametersecurity.ObjectSecurity;
import com.dravivo.webui.reporting.register.ParameterInfo;
import com.dravivo.webui.reporting.register.Report;
import com.dravivo.webui.reporting.register.ReportRegister;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONObject;

public class RetrieveParametersAction extends ClientAction {

	private final ReportRegister reportRegister;
	private final ICore core;
	private final ILogManager logManager;

	/**
	 * Initializes the action
	 */
	public RetrieveParametersAction(ReportRegister reportRegister, ILogManager logManager) {
		this.logManager = logManager;
		setName(ClientActionConstants.REPORT_RETRIEVE_PARAMS());
		this.reportRegister = reportRegister;
		this.core = reportRegister.getComponent().core();
	}

	@Override
	public Map<String, Object> execute(JSONObject jsonSource) throws Exception {
		ILogNode logger = logManager.getLogNode("Reporting");
		// With org.json, get throws a JSONException when "actiontype" is absent, and the cast
		// fails if its value is not a string.
		String requestType = (String) jsonSource
				.get("actiontype");
		
		Map<String, Object> reportObj = new LinkedHashMap<String, Object>();
		
		if (requestType.equals("retrieve_params")) {
			Map<String, Object> params = new HashMap<String, Object>();
			// The params map is attached before it is filled, so the response carries whatever
			// entries are added below, or an empty map.
			reportObj.put("params", params);
			
			String reportId = jsonSource.getString("reportid");
			UUID reportIdentifier = UUID.fromString(reportId);
			Report report = reportRegister.getReport(reportIdentifier);
			Collection<ParameterInfo> reportParameters = report.getInputParameters();
			// A report without input parameters returns an empty params map.
			if (report.getInputParameters() != null) {
				if (reportParameters != null) {
					// Allow access to all or to none
					Set<String> userRoles = context().getSession().getUserRolesNames();
					for (ParameterInfo pi: reportParameters) {
						String key = pi.getName();
						// The check runs before any values are computed. If any one parameter is
						// denied, no parameter values are returned at all.
						if (!pi.hasUserRoleAccess(userRoles)) {
							throw new UserException(UserException.ExceptionCategory.Security, String.format(
									"The report cannot be opened because the user does not have sufficient rights to access parameter %s", key));
						}
						if (logger.isDebugEnabled()) {
							logger.debug("Report parameter " + key);
						}
						IMetaPrimitive.PrimitiveType primitiveType = pi.getPrimitiveType();
						// A null primitive type marks an object parameter. When ObjectSecurity
						// returns null, the key is left out instead of being stored as null.
						if (primitiveType == null) {
							HashMap<String, Object> nonPrimitiveResult = new ObjectSecurity(context(), core, pi, userRoles, report, logManager)
								.getPossibleObjects();
							if (nonPrimitiveResult != null) {
								params.put(key, nonPrimitiveResult);
							}
						} else {
							switch (primitiveType) {
							case Boolean: {
								Object result = new BooleanSecurity(pi, userRoles).
									getPossibleBooleanValuesAsString();
								params.put(key, result);
								break;
							}
							// Every numeric kind shares NumericSecurity, so all of them produce
							// the same shape of result.
							case Currency:
							case Float:
							case Decimal:
							case AutoNumber:
							case Integer:
							case Long: {
								Object result = new NumericSecurity(pi, userRoles).
										getPossibleNumericInfo();
								params.put(key, result);
								break;
							}
							case DateTime: {
								final DateTimeSecurity dateTimeSecurity = new DateTimeSecurity(context(), pi, userRoles, logManager);
								Object result = dateTimeSecurity.getPossibleDateTimeValuesAsList();
								params.put(key, result);
								break;
							}
							case Enum: {
								Object result = new EnumSecurity(context(), core, pi, userRoles)
										.getPossibleEnumStringMap();
								params.put(key, result);
								break;
							}
							// Any other primitive type adds no entry for the parameter, and the
							// client sees no key for it.
							default:
								break;
							}
						}
					}
				}
			}
		}
		// The outer map wraps everything under the single key "report", keeping the same response
		// shape for every actiontype.
		Map<String, Object> result = new LinkedHashMap<String, Object>();
		result.put("report", reportObj);
		return result;
	}
}
