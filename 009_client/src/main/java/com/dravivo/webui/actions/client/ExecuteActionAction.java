package com.dravivo.webui.actions.client;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.dravivo.basis.component.LocalComponent;
import com.dravivo.core.CoreException;
import com.dravivo.core.ICore;
import com.dravivo.model.microflows.ModelMicroflow;
import com.dravivo.systemwideinterfaces.core.IDravivoIdentifier;
import com.dravivo.systemwideinterfaces.core.IDravivoObject;
import com.dravivo.systemwideinterfaces.core.UserException;
import com.dravivo.thirdparty.org.json.JSONArray;
import com.dravivo.thirdparty.org.json.JSONException;
import com.dravivo.thirdparty.org.json.JSONObject;
import com.dravivo.util.roles.RolesUtil;
import com.dravivo.webui.actions.ActionUtil;
import com.dravivo.webui.feedback.LoginFeedback;
import com.dravivo.webui.internal.WebUI;
import com.dravivo.webui.jsonserialization.DravivoObjectConverter;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

import scala.collection.immutable.Map;

public class ExecuteActionAction extends ClientAction
{
	private final WebUI webUI;
	private final LocalComponent component;
	private final ICore core;

	public ExecuteActionAction(ICore core, LocalComponent component, WebUI webUI)
	{
		this.webUI = webUI;
		setName(ClientActionConstants.EXECUTE_ACTION());
		this.component = component;
		this.core = core;
	}

	@Override
	public Map<String, Object> execute(JSONObject jsonData) throws Exception
	{
		@SuppressWarnings({"unchecked", "rawtypes"})
		java.util.Map<String, Object> result = new LinkedHashMap();
		// If any of the given validations is a breaking one, the microflow is never executed.
		JSONArray jsonValidationGuids = jsonData.optJSONArray("validationGuids");
		if (hasBreakingValidations(jsonValidationGuids) )
		{
			result.put("result", 551);
			return ActionUtil.convertResult(result);
		}

		String actionName = jsonData.getString(ClientActionConstants.ACTION_NAME());
		ModelMicroflow microflow = (ModelMicroflow) component.store().getMicroflows().get(actionName);
		if (microflow == null)
		{
			String message = MessageFormat.format(
				"User ''{0}'' attempted to execute the microflow with action name ''{1}'', which does not exist.",
				context().getSession().getUser().getName(),
				actionName
			);
			throw new CoreException(message);
		}
		boolean shouldLogin = shouldLogin(actionName, microflow);
		if (shouldLogin)
		{
			return ActionUtil.convertResult(result);
		}
		// Obtain the context parameters for the microflow from the JSON payload
		String applyTo = jsonData.has(ClientActionConstants.APPLY_TO()) ? jsonData.getString(ClientActionConstants.APPLY_TO()) : "none";
		String gridId = jsonData.optString(ClientActionConstants.GRID_ID());
		UUID panelGridId = StringUtils.isNotEmpty(gridId) ? UUID.fromString(gridId) : null;
		List<Object> arguments = new ArrayList<>();
		if ("none".equals(applyTo))
		{
			// Retrieve the context objects and pass them in as arguments
			for (IDravivoIdentifier context : context().getContextObjects())
				arguments.add(core.retrieveId(context(), context));

		}
		else if ("selection".equals(applyTo))
		{

			// Convert the JSON array to a set of longs
			JSONArray jsonGuids = jsonData.getJSONArray(ClientActionConstants.GUIDS());
			Set<Long> guids = new HashSet<>();
			for (int i = 0, m = jsonGuids.length(); i < m; i++)
				guids.add(Long.parseLong(jsonGuids.getString(i)));
			if (!doesExpectListArgument(panelGridId, actionName) && guids.size() <= 1) {
				// If no list argument is expected and we selected at most
				// one object, pass it in as a single argument object
				for (Long guid : guids)
					arguments.add(core.retrieveId(context(), core.createDravivoIdentifier(guid)));
			} else {
				// Otherwise, pass it in as a list
				List<IDravivoObject> guidsList = Lists.newArrayList();
				for (Long guid : guids)
					guidsList.add(core.retrieveId(context(), core.createDravivoIdentifier(guid)));
				arguments.add(guidsList);
			}
			addContextObjects(arguments, guids);
		}
		else if ("selectionset".equals(applyTo))
		{
			// Retrieve the objects using the query
			List<IDravivoObject> objectList = getObjectsForSet(jsonData);
			// If the grid is in single selection mode and we are retrieving
			// one object, pass it in as a single object
			if (panelGridId == null || webUI.getGrid(panelGridId).isMultiSelect() || objectList.size() != 1)
				arguments.add(objectList);
			else
				arguments.add(objectList.get(0));
			Set<Long> guids = new HashSet<>();
			for (IDravivoObject mxObj : objectList)
				guids.add(mxObj.getId().toLong());
			addContextObjects(arguments, guids);
		}
		else if ("set".equals(applyTo))
		{
			// Retrieve the objects using the query
			List<IDravivoObject> objectList = getObjectsForSet(jsonData);
			// Pass the objects as a list to the microflow argument
			arguments.add(objectList);
			Set<Long> guids = new HashSet<>();
			for (IDravivoObject mxObj : objectList)
				guids.add(mxObj.getId().toLong());
			addContextObjects(arguments, guids);
		}

		Object actionParam[] = arguments.toArray();
		Long asyncId = jsonData.optLong(ClientActionConstants.ASYNC_ID(), null);

		if(asyncId == null) {
			Object actionReturnValue = core.execute(context(), actionName, actionParam);
			result.put(ClientActionConstants.ACTION_RESULT(), actionReturnValue);
			// an action can return an object, which is serialized here
			if (actionReturnValue instanceof IDravivoObject)
				result.put(ClientActionConstants.ACTION_RESULT(), DravivoObjectConverter.convert(context(), (IDravivoObject)actionReturnValue));
			else if (actionReturnValue instanceof Iterable)
				result.put(ClientActionConstants.ACTION_RESULT(), ActionUtil.convertDravivoObjects(context(), (Iterable<?>)actionReturnValue));
			else
				result.put(ClientActionConstants.ACTION_RESULT(), actionReturnValue);
		} else {
			core.executeAsync(context(), actionName, asyncId, actionParam);
		}

		return ActionUtil.convertResult(result);
	}
	private boolean hasBreakingValidations(JSONArray validationGuids) {
		if (validationGuids == null) {
			return false;
		}

		HashSet<Object> jsonGuids = new HashSet<>(validationGuids.toCollection());
		return context().getDataValidationList().stream()
			.map(v -> Long.toString(v.guid()))
			.anyMatch(jsonGuids::contains);
	}

	private boolean doesExpectListArgument(UUID panelGridId, String actionName) {

		if (panelGridId == null) {
			return false;
		}

		return webUI.getGrid(panelGridId).doesExpectListArgument(actionName);
	}

	private boolean shouldLogin(String actionName, ModelMicroflow microflow)
	{
		// get the allowed roles for the microflow
		Set<?> roles = RolesUtil.getActualRoles(webUI.getModelStore(), microflow.getAllowedUserRoles());
		// unless running as sudo, check if the user has one of the allowed roles
		if (!context().isSudo() && Collections.disjoint(roles, context().getSession().getUserRolesNames()))
		{
			if (core.getConfiguration().getEnableGuestLogin()
					&& context().getSession().getUser().isAnonymous())
			{
				// for anonymous users, send login feedback instead of an exception to prompt for credentials
				context().addFeedback(new LoginFeedback());
				return true;
			}
			String message = MessageFormat.format("User ''{0}'' attempted to execute the microflow with action name ''{1}'', but does not have the required permissions",
				context().getSession().getUser().getName(),
				actionName
			);
			webUI.getLogger().warn(message);
			throw new UserException(UserException.ExceptionCategory.Security, "Executing action failed for security reasons: " + actionName);
		}
		return false;
	}

	private void addContextObjects(List<Object> arguments, Set<Long> guids) throws CoreException
	{
		Set<Long> tmpContextDravivoObjectIds = new HashSet<>();
		for (IDravivoIdentifier id : context().getContextObjects())
		{
			tmpContextDravivoObjectIds.add(id.toLong());
		}
		tmpContextDravivoObjectIds.removeAll(guids);
		// Create dravivo identifiers out of each id
		for (Long l : tmpContextDravivoObjectIds)
			arguments.add(core.retrieveId(context(), core.createDravivoIdentifier(l)));
	}

	private List<IDravivoObject> getObjectsForSet(JSONObject jsonData) throws CoreException, JSONException
	{
		String originalXPath = jsonData.getString(ClientActionConstants.XPATH());
		String constraints = jsonData.optString(ClientActionConstants.CONSTRAINTS());
		if (constraints != null && !"null".equals(constraints) && !"[]".equals(constraints))
			originalXPath += constraints;
		// Obtain the sort columns and store it in a map
		JSONArray sortJSON = jsonData.getJSONArray(ClientActionConstants.SORT());
		java.util.Map<String, String> sortMap = (java.util.Map<String, String>) Maps.newLinkedHashMap();
		for (int i = 0; i < sortJSON.length(); i++)
		{
			JSONArray sortItemJSON = sortJSON.getJSONArray(i);
			sortMap.put(sortItemJSON.getString(0), sortItemJSON.getString(1));
		}
		return core.retrieveXPathQuery(context(), originalXPath, 0, 0, sortMap);
	}
}
