/*
 * Builds, for a report chosen by id in the client request, a map from each input parameter name to
 * the values the current user may choose for it. The constructor takes the core from the report
 * register's component. execute looks up the report, checks each parameter against the session's
 * user role names, and hands each one to a security helper chosen by its primitive type. The map
 * keeps parameter order and is returned as a Scala map; one parameter the user may not access
 * aborts the whole call.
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
import com.dravivo.webui.actions.client.ClientActionNames;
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

@SuppressWarnings("deprecation")
public class RetrieveParametersAction extends ClientAction
{
	private final ReportRegister reportRegister;
	private final InternalCore core;
	private final ILogManager logManager;

	public RetrieveParametersAction(ReportRegister reportRegister, ILogManager logManager) {
		this.logManager = logManager;
		
		// Registers the action under the report-parameter retrieval name that the client uses to
		// call it.
		setName(ClientActionNames.ReportRetrieveParams());
		this.reportRegister = reportRegister;
		this.core = reportRegister.getComponent().core();
	}
	
	@Override
	public Map<String, Object> execute(JSONObject data) throws Exception {
		final ILogNode logger = logManager.getLogNode("Reporting");
		
		// LinkedHashMap keeps the parameters in the order the report returns them, so the client
		// receives them in that order.
		final java.util.Map<String, Object> result = new LinkedHashMap<String, Object>();
	
		final String reportId = data.getString("reportid");
		// A reportid that is not a valid UUID makes UUID.fromString throw IllegalArgumentException
		// before any lookup takes place.
		final Report report =  reportRegister.getReport(UUID.fromString(reportId));
		final Collection<ParameterInfo> parameters = report.getInputParameters();
	
		// A report without input parameters yields an empty map, and the session's roles are never
		// read.
		if (parameters == null || parameters.isEmpty()) {
			return ActionUtil.toScalaResult(result);
		}
		
		final Set<String> userRoleNames = this.context().getSession().getUserRolesNames();
		
		for (final ParameterInfo p : parameters) {
			
			final String param = p.getName();
		
			// Access is checked before any values are built for this parameter, so one denied
			// parameter throws a security UserException and the client gets no partial map.
			if (!p.hasUserRoleAccess(userRoleNames)){
				throw new UserException(UserException.ExceptionCategory.Security, String.format("The report cannot be opened because the user does not have sufficient rights to access parameter %s", param));
			}
	
			if(logger.isDebugEnabled()) {
				logger.debug("Report parameter " + param);	
			}
	
			final IMetaPrimitive.PrimitiveType primitiveType = p.getPrimitiveType();
			
			// A missing primitive type marks an object parameter; it is added only when the helper
			// returns a non-null map, so such a parameter can be absent from the result.
			if(primitiveType == null) {
				ObjectSecurity security = new ObjectSecurity(this.context(), core, p, userRoleNames, report, this.logManager);
				HashMap possibleObjects = security.getPossibleObjects();
				if(possibleObjects != null) {
					result.put(param, possibleObjects);
				}
				
			} else {
				switch(primitiveType) {
				case DateTime:
					final DateTimeSecurity dateTimeSecurity = new DateTimeSecurity(this.context(), p, userRoleNames, this.logManager);
					result.put(param, dateTimeSecurity.getPossibleDateTimeValuesAsList());
					break;
				// AutoNumber, Decimal, Integer and Long share the numeric helper, which gets only
				// the parameter and the roles, not the context or core.
				case AutoNumber:
				case Decimal:
				case Integer:
				case Long: 
					final NumericSecurity numericSecurity = new NumericSecurity(p, userRoleNames);
					result.put(param, numericSecurity.getPossibleNumericInfo());
					break;
				case Boolean:
					final BooleanSecurity booleanSecurity = new BooleanSecurity(p, userRoleNames);
					result.put(param, booleanSecurity.getPossibleBooleanValuesAsString());
					break;
				case Enum:
					final EnumSecurity enumSecurity = new EnumSecurity(this.context(), core, p, userRoleNames);
					result.put(param, enumSecurity.getPossibleEnumStringMap());
					break;
				default:
					//Parameters of other types are not put in the result map.
					break;
				}
			}
		}
		
		return ActionUtil.toScalaResult(result);
	}
	

}
