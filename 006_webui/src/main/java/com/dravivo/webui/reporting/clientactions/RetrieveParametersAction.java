/*
 * Answers a report's parameter-option request with a nested map of the form {"report": {"params":
 * {...}}}. Only the "retrieve_params" action type fills anything; any other type returns an empty
 * report map. The report is looked up by the UUID in "reportid". Each input parameter the
 * session's roles may access is then handed to a security helper chosen by its primitive type.
 * That helper's allowed values are stored under the parameter name.
 */
package com.dravivo.webui.reporting.clientactions;

import com.dravivo.core.component.ICore;
import com.dravivo.logging.ILogManager;
import com.dravivo.logging.ILogNode;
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

/**
 * Action class for retrieving all the possible parameter values from a certain report, given the report guid.
 * These are retrieved by accessing the available report for the specified guid, and its passed input parameters.
 * The parameter type determines what action to take (depending on the enumeration values).
 */
public class RetrieveParametersAction extends ClientAction {
	
    private final ReportRegister reportRegister;
    private final ICore core;
    private final ILogManager logManager;
    
    public RetrieveParametersAction(ReportRegister reportRegister, ILogManager logManager) {
    	this.logManager = logManager;
    	this.setName(ClientActionConstants.REPORT_RETRIEVE_PARAMS());
        this.reportRegister = reportRegister;
        // The core comes from the register's component and is passed to the object and enum
        // helpers.
        this.core = reportRegister.getComponent().core();
    }

    @Override
    public Map<String, Object> execute(JSONObject jsonParams) throws Exception {
        ILogNode logNode = logManager.getLogNode("Reporting");
    	// A missing "actiontype" makes get throw, and a non-string value fails the cast.
    	String actionType = (String) jsonParams.get("actiontype");
    	Map<String, Object> resultObject = new LinkedHashMap<String, Object>();
    	if (actionType.equals("retrieve_params")) {
    		Map<String, Object> paramsObject = new HashMap<String, Object>();
    		// The params map is linked into the result before it is filled, so later puts still
    		// show up in the response.
    		resultObject.put("params", paramsObject);
    		// A malformed id makes UUID.fromString throw before any report lookup.
    		UUID reportId = UUID.fromString(jsonParams.getString("reportid"));
            Report report = reportRegister.getReport(reportId);
            if (report.getInputParameters() != null) {
            	Collection<ParameterInfo> params = report.getInputParameters();
                Collection<ParameterInfo> inputParameters = params;
                if (inputParameters != null) {
                    Set<String> userRoleNames = context().getSession().getUserRolesNames();
                    for (ParameterInfo paramInfo : inputParameters) {
                    	// Parameters outside the user's roles are left out of the response
                    	// entirely rather than sent empty.
                    	if (!paramInfo.hasUserRoleAccess(userRoleNames)) continue;
                    	String parameterName = paramInfo.getName();
                    	if (logNode.isDebugEnabled()) logNode.debug("Report parameter " + parameterName);
                    	IMetaPrimitive.PrimitiveType primitiveType = paramInfo.getPrimitiveType();
                    	// A null primitive type marks an object parameter; its options come from
                    	// ObjectSecurity, and a null map omits the parameter.
                    	if (primitiveType == null) {
                        	// Retrieve available objects
                    		ObjectSecurity paramSecurity = new ObjectSecurity(context(), core, paramInfo, userRoleNames, report, logManager);
                    		HashMap<String, String> possibleObjects = paramSecurity.getPossibleObjects();
                    		if (possibleObjects != null) {
                    			paramsObject.put(parameterName, possibleObjects);
                    		}
                    		continue;
                    	}
                    	switch (primitiveType) {
                    	case Enum:
                        	// Retrieve the enum values that the user has access to
                    		EnumSecurity enumSecurity = new EnumSecurity(context(), core, paramInfo, userRoleNames);
                    		paramsObject.put(parameterName, enumSecurity.getPossibleEnumStringMap());
                    		break;
                    	case Boolean:
                        	// Retrieve possible boolean values
                    		BooleanSecurity booleanSecurity = new BooleanSecurity(paramInfo, userRoleNames);
                    		paramsObject.put(parameterName, booleanSecurity.getPossibleBooleanValuesAsString());
                    		break;
                    	case DateTime:
                    		// Date-time options are built from the context as well as the role
                    		// names and are returned as a list.
                    		DateTimeSecurity dateTimeSecurity = new DateTimeSecurity(context(), paramInfo, userRoleNames, logManager);
                    		paramsObject.put(parameterName, dateTimeSecurity.getPossibleDateTimeValuesAsList());
                    		break;
                    	// All five numeric primitive types share NumericSecurity and return the
                    	// same shape of numeric info.
                    	case Float:
                    	case Currency:
                    	case Long:
                    	case Integer:
                    	case AutoNumber:
                        	NumericSecurity numericSecurity = new NumericSecurity(paramInfo, userRoleNames);
                        	paramsObject.put(parameterName, numericSecurity.getPossibleNumericInfo());
                    		break;
                    	// Any other primitive type adds nothing; continue here acts the same as
                    	// break because the switch ends the loop body.
                    	default: continue;
                    	}
                    }
                }
            }
    	}
        // The outer "report" key wraps the result map whether or not it was filled.
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("report", resultObject);
        return params;
    }
}
