/*
 * Builds, for a client request that names a report by id, a map from each input parameter's name
 * to the values the current user may pick for it. The constructor keeps the report register and
 * takes the core from the register's component. execute looks up the report and rejects it if any
 * parameter is outside the user's roles. Otherwise it picks a parameter-security helper by the
 * parameter's primitive type and stores that helper's result under the parameter name. The map
 * goes through ActionUtil.toScalaResult, which yields the Scala map the client action returns.
 */
package com.dravivo.webui.reporting.clientactions;

import com.dravivo.basis.component.InternalCore;
import com.dravivo.logging.ILogManager;
import com.dravivo.logging.ILogNode;
import com.dravivo.systemwideinterfaces.core.UserException;
import com.dravivo.systemwideinterfaces.core.meta.IMetaPrimitive;
import com.dravivo.thirdparty.org.json.JSONObject;
import com.dravivo.webui.actions.ActionUtil;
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
import java.util.Set;
import java.util.UUID;

import scala.collection.immutable.Map;

public class RetrieveParametersAction extends ClientAction {

    private final ReportRegister reportRegister;
    private final InternalCore core;
    private final ILogManager logManager;

    public RetrieveParametersAction(ReportRegister reportRegister, ILogManager logManager) {
        this.logManager = logManager;
        setName(ClientActionConstants.REPORT_RETRIEVE_PARAMS());
        this.reportRegister = reportRegister;
        // The core is read once here, so every later execute call uses the same core instance.
        core = reportRegister.getComponent().core();
    }

    /**
     * Executes an action retrieving the parameters for the given report
     */
    @Override
    public Map<String, Object> execute(JSONObject options) throws Exception {
        ILogNode LOG = logManager.getLogNode("Reporting");
        // A LinkedHashMap keeps entries in the order the report's parameter collection yields
        // them, so the client receives parameters in that order.
        java.util.Map<String, Object> parameters = new LinkedHashMap<>();

        // The value must be a UUID string; UUID.fromString throws IllegalArgumentException for a
        // malformed one, before any report lookup happens.
        String reportId = options.getString("reportid");

        // get the report
        Report report = reportRegister.getReport(UUID.fromString(reportId));

        // START OF SECURITY RELATED HANDLING

        Collection<ParameterInfo> parameterInfoCollection = report.getInputParameters();

        // Don't execute the security handling if there are no parameters
        if ((parameterInfoCollection == null) || parameterInfoCollection.isEmpty()) {
            // A report without parameters yields an empty map, and the session's roles are never
            // read.
            return ActionUtil.toScalaResult(parameters);
        }

        // The role names are read once and handed to the access check and to every helper in the
        // loop.
        Set<String> userRoles = context().getSession().getUserRolesNames();

        for (ParameterInfo parameterInfo : parameterInfoCollection) {
            String parameterName = parameterInfo.getName();

            // Check for parameter access: if the current user has no access to a possibly required
            // parameter/filter, throw an exception
            if (!parameterInfo.hasUserRoleAccess(userRoles)) {
                // One inaccessible parameter aborts the whole request; entries already collected
                // for earlier parameters are dropped, and no partial map reaches the client.
                throw new UserException(UserException.ExceptionCategory.Security, String.format(
                        "The report cannot be opened because the user does not have sufficient rights to access parameter %s", parameterName));
            }
            
            if (LOG.isDebugEnabled()) {
            	LOG.debug("Report parameter " + parameterName);
            }

            IMetaPrimitive.PrimitiveType primitiveType = parameterInfo.getPrimitiveType();

            //primitiveType will be null for objects
            if (primitiveType == null) {
                // Only set possible objects if there IS anything to set
                HashMap<String, String> possibleObjects = new ObjectSecurity(context(), core, parameterInfo, userRoles, report,
                        logManager).getPossibleObjects();
                // A null result leaves this parameter out of the map entirely. The primitive
                // branches below store whatever their helper returns.
                if (possibleObjects != null) {
                    parameters.put(parameterName, possibleObjects);
                }
            } else {
                // A primitive type with no case here adds no entry for the parameter, and the loop
                // moves on.
                switch (primitiveType) {
                    // All six numeric types share one helper and one entry shape.
                    case AutoNumber:
                    case Currency:
                    case Decimal:
                    case Float:
                    case Integer:
                    case Long:
                        NumericSecurity numericSecurity = new NumericSecurity(parameterInfo, userRoles);
                        parameters.put(parameterName, numericSecurity.getPossibleNumericInfo());
                        break;
                    case Enum:
                        EnumSecurity enumSecurity = new EnumSecurity(context(), core, parameterInfo, userRoles);
                        parameters.put(parameterName, enumSecurity.getPossibleEnumStringMap());

                        break;
                    case Boolean:
                        BooleanSecurity booleanSecurity = new BooleanSecurity(parameterInfo, userRoles);
                        parameters.put(parameterName, booleanSecurity.getPossibleBooleanValuesAsString());
                        break;
                    case DateTime:
                        DateTimeSecurity dateTimeSecurity = new DateTimeSecurity(context(), parameterInfo, userRoles, logManager);
                        parameters.put(parameterName, dateTimeSecurity.getPossibleDateTimeValuesAsList());
                        break;
                }
            }
        }   

        return ActionUtil.toScalaResult(parameters);
    }
}
