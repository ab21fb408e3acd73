/*
 * Runs a named microflow for a client request, either at once or in the background. apply hands
 * execute to withState and rethrows any checked exception from it unchanged. execute rejects the
 * request when a listed validation matches the context, then looks up the microflow and checks the
 * user's roles. It then builds the argument list from the apply-to mode, either from context
 * objects, a guid selection or an XPath query. A synchronous run returns the converted result,
 * while an asynchronous run returns an empty object.
 */
package com.dravivo.webui.actions.client;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.dravivo.basis.action.Context;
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
import com.dravivo.webui.jsonserialization.ValueConverter;
import com.dravivo.webui.modelextensions.ModelGridExtensions;
import com.dravivo.webui.requesthandling.ClientContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;

import scala.util.Either;
import scala.util.Left;
import scala.util.Right;

import spray.json.JsObject;
import spray.json.JsValue;

/**
 * The client API's executemicroflow: runs a microflow on the request state, at once or in the background.
 */
public class ExecuteMicroflowAction extends RegularClientAction.JavaFn {

	private final WebUI webUI;
	/**
	 * Taken once at construction; its store resolves microflow names on every call.
	 */
	private final LocalComponent component;
	private final ICore core;

	public ExecuteMicroflowAction(final WebUI webUI, final ICore core) {
		this.webUI = webUI;
		this.component = webUI.getRuntime().getMainComponent();
		this.core = core;
	}

	@Override
	public Either<Object, JsValue> apply(final ClientContext context, final JSONObject request) {
		return (Either) withState(webUI, (ctx, params) -> {
			try {
				return (Either) execute(ctx, params);
			} catch (Exception e) {
				// ExceptionUtils.rethrow throws the exception as is, so the return statement only
				// satisfies the compiler.
				return ExceptionUtils.rethrow(e);
			}
		}).apply(context, request);
	}

	/**
	 * Returns Left(551) when a validation blocks the call, and Right with the JSON result
	 * otherwise.
	 */
	public Either<Integer, JsObject> execute(final Context context, final JSONObject actionDescription)
			throws Exception {

		// When the request has no validationGuids array, no validation check is made.
		if (hasBreakingValidations(context, actionDescription.optJSONArray("validationGuids"))) {
			return new Left<>(551);
		}

		final String actionName = actionDescription.getString(ClientActionConstants.ACTION_NAME());
		ModelMicroflow action = component.store().getMicroflows().get(actionName);

		if (action == null) {
			throw new CoreException(
					"User '" + context.getSession().getUser(context).getName()
							+ "' attempted to execute the microflow with action name '" + actionName
							+ "', which does not exist.");
		}

		// With a login prompt pending, an empty object is returned and the microflow does not run.
		if (shouldLogin(context, actionName, action))
			return new Right<>(JsObject.empty());

		// A missing applyTo means "none". A value outside the four handled modes adds no
		// arguments.
		final String applyType = actionDescription.has(ClientActionConstants.APPLY_TO()) ? actionDescription.getString(ClientActionConstants.APPLY_TO()) : "none";

		final String gridId = actionDescription.optString(ClientActionConstants.GRID_ID());
		// An empty grid id gives a null grid, so the grid's list-argument and multi-select
		// settings are never consulted.
		final UUID grid = StringUtils.isNotEmpty(gridId) ? UUID.fromString(gridId) : null;

		final List<Object> actionParameters = new ArrayList<>();

		if ("none".equals(applyType)) {
			for (IDravivoIdentifier obj : context.getContextObjects()) {
				actionParameters.add(core.retrieveId(context, obj));
			}
		} else if ("selection".equals(applyType)) {
			final JSONArray guids = actionDescription.getJSONArray(ClientActionConstants.GUIDS());
			// A set removes duplicate guids, so ["5","5"] gives one object. The iteration order of
			// a HashSet need not follow the request order.
			final Set<Long> objects = new HashSet<>();
			for (int i = 0, s = guids.length(); i < s; i++) {
				objects.add(Long.parseLong(guids.getString(i)));
			}

			// The objects go as one list argument when the grid expects a list or more than one
			// object is selected. A single object without such a grid goes as a plain argument.
			if (doesExpectListArgument(grid, actionName) || objects.size() > 1) {
				List<IDravivoObject> args = Lists.newArrayList();
				for (long obj : objects) {
					args.add(core.retrieveId(context, core.createDravivoIdentifier(obj)));
				}
				actionParameters.add(args);
			} else {
				for (long obj : objects) {
					actionParameters
							.add(core.retrieveId(context, core.createDravivoIdentifier(obj)));
				}
			}
			// Context objects that are not part of the selection follow as further arguments.
			addContextObjects(context, actionParameters, objects);
		} else if ("selectionset".equals(applyType)) {
			final List<IDravivoObject> objectSets = getObjectsForSet(context, actionDescription);

			// A single-select grid with exactly one result passes that object alone. Every other
			// case passes the whole list.
			if (grid != null && !new ModelGridExtensions.ModelGridExtension(webUI.getGrid(grid)).isMultiSelect()
					&& objectSets.size() == 1)
				actionParameters.add(objectSets.get(0));
			else
				actionParameters.add(objectSets);

			Set<Long> excludeGuids = new HashSet<>();
			for (IDravivoObject o : objectSets) excludeGuids.add(o.getId().toLong());

			addContextObjects(context,actionParameters,excludeGuids);

		} else if ("set".equals(applyType)) {
			final List<IDravivoObject> objectSets = getObjectsForSet(context, actionDescription);

			actionParameters.add(objectSets);

			Set<Long> excludeGuids = new HashSet<>();
			for (IDravivoObject o : objectSets) excludeGuids.add(o.getId().toLong());

			addContextObjects(context,actionParameters,excludeGuids);
		}

		final Object[] resolvedActionParameters = actionParameters.toArray();

		// A request without an async id gets null here, which selects the synchronous path.
		final Long asyncId = actionDescription.optLong(ClientActionConstants.ASYNC_ID(), null);

		//sync micro flow
		if (asyncId == null) {
			final Object result = core.execute(context, actionName, resolvedActionParameters);
			// Decimal values in the result are converted with the UI's math context.
			return new Right<>(ActionUtil.toJsonResult(ValueConverter.convertMicroflowResultValue(webUI.getDecimalMathContext(), context, result)));
		} else {
			core.executeAsync(context, actionName, asyncId, resolvedActionParameters);
			return new Right<>(JsObject.empty());
		}
	}

	private boolean hasBreakingValidations(Context context, JSONArray dataValidations) {
		if (dataValidations == null) {
			return false;
		}

		// Each context validation guid is turned into its decimal string before the lookup in this
		// set.
		HashSet<Object> dataValidationsSet = new HashSet<>(dataValidations.toCollection());

		return context.getDataValidationList().stream()
				.map(dvi -> Long.toString(dvi.guid()))
				.anyMatch(dataValidationsSet::contains);
	}

	private boolean doesExpectListArgument(UUID gridId, String actionName) {
		if (gridId == null)
			return false;

		return new ModelGridExtensions.ModelGridExtension(webUI.getGrid(gridId))
				.doesExpectListArgument(actionName);
	}

	private boolean shouldLogin(Context context, String actionName, ModelMicroflow action) {
		Set<String> actualRoles = RolesUtil.getActualRoles(webUI.getModelStore(), action.getAllowedUserRoles());
		Set<String> userRoles = context.getSession().getUserRolesNames();
		// A sudo context always passes. Otherwise the check fails when the user holds none of the
		// allowed roles. For example, allowed {Admin} and user roles {User} are disjoint, so the
		// check fails.
		boolean useInternalAuthorization = !context.isSudo() && Collections.disjoint(actualRoles, userRoles);
		if (useInternalAuthorization) {
			// Only an anonymous user with guest login enabled gets the login prompt. Anyone else
			// is logged and gets a security UserException.
			if (core.getConfiguration().getEnableGuestLogin() && context.getSession().getUser(context).isAnonymous()) {
				context.addFeedback(new LoginFeedback());
				return true;
			} else {
				String message = "User '" + context.getSession().getUser(context).getName()
						+ "' attempted to execute the microflow with action name '" + actionName
						+ "', but does not have the required permissions";
				webUI.getLogger().warn(message);
				throw new UserException(UserException.ExceptionCategory.Security, "Executing action failed for security reasons: " + actionName);
			}
		}
		return false;
	}

	/**
	 * Appends every context object whose id is not in exclude, so no object is passed twice.
	 */
	private void addContextObjects(Context context, List<Object> result, Set<Long> exclude) throws CoreException {
		Set<Long> contextObjects = new HashSet<>();
		for (IDravivoIdentifier id : context.getContextObjects()) {
			contextObjects.add(id.toLong());
		}
		contextObjects.removeAll(exclude);
		for (long obj : contextObjects) {
			result.add(core.retrieveId(context, core.createDravivoIdentifier(obj)));
		}
	}

	private List<IDravivoObject> getObjectsForSet(Context context, final JSONObject actionDescription)
			throws CoreException, JSONException {
		String xpath = actionDescription.getString(ClientActionConstants.XPATH());

		final String constraints = actionDescription.optString(ClientActionConstants.CONSTRAINTS());
		// The constraints text is appended to the XPath unless it is the text "null" or "[]".
		if (constraints != null && !"null".equals(constraints) && !"[]".equals(constraints))
			xpath += constraints;
		final JSONArray sort = actionDescription.getJSONArray(ClientActionConstants.SORT());
		Map<String, String> sortMap = Maps.newLinkedHashMap();
		// Each sort entry is a pair of attribute and direction. The linked map keeps the sort keys
		// in request order.
		for (int i = 0; i < sort.length(); i++) {
			JSONArray json = sort.getJSONArray(i);
			sortMap.put(json.getString(0), json.getString(1));
		}
		return core.retrieveXPathQuery(context, xpath, 0, 0, sortMap);
	}

}
