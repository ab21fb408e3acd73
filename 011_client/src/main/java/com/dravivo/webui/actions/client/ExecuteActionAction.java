/*
 * Runs a named microflow on behalf of a web client and returns its converted result as a Scala
 * map. execute first rejects the request if any listed validation is still pending, then looks up
 * the microflow and checks the session's roles through shouldLogin. It then builds the argument
 * list according to the applyTo mode, drawing on the session's context objects, explicit ids, or
 * an XPath query. The call runs synchronously, or is handed to the background job registry when an
 * async id is sent. addContextObjects appends remaining context objects after the mode-specific
 * arguments, so the order of arguments matters.
 */
package com.dravivo.webui.actions.client;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.dravivo.basis.action.Context;
import com.dravivo.basis.component.InternalCore;
import com.dravivo.basis.component.LocalComponent;
import com.dravivo.core.CoreException;
import com.dravivo.core.objectmanagement.DataValidationInfo;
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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

import scala.Function0;
import scala.collection.immutable.Map;
import scala.compat.java8.functionConverterImpls.FromJavaSupplier;

public class ExecuteActionAction extends ClientAction {

    private final WebUI webUI;
    private final LocalComponent component;
    private final InternalCore core;

    public ExecuteActionAction(InternalCore theCore, LocalComponent theComponent, WebUI webUI) {
        this.webUI = webUI;
        // The name registered here is the one under which the client addresses this action.
        setName(ClientActionConstants.EXECUTE_ACTION());
        this.component = theComponent;
        this.core = theCore;
    }

    @Override
    public Map<String, Object> execute(JSONObject params) throws Exception {
        java.util.Map<String, Object> result = new LinkedHashMap<>();

        ClientContext context = context();
        // This check comes before the microflow lookup, so a request with a matching pending
        // validation gets result code 551 even for an unknown action name.
        if (hasBreakingValidations(context, params.optJSONArray("validationGuids"))) {
            result.put("result", 551);
            return ActionUtil.toScalaResult(result);
        }

        String actionName = params.getString(ClientActionConstants.ACTION_NAME());

        // A missing name yields null here, which leads to the CoreException below naming the
        // requesting user.
        ModelMicroflow microflow = (ModelMicroflow) component.store().getMicroflows().get(actionName);
        if (microflow == null) {
            String errorMessage = "User '" + context.getSession().getUser(context).getName()
                    + "' attempted to execute the microflow with action name '" + actionName + "', which does not exist.";

            throw new CoreException(errorMessage);
        } else if (shouldLogin(context, actionName, microflow)) {
            return ActionUtil.toScalaResult(result);
        }

        // Any applyTo value other than the four handled below leaves inputParameters empty, so the
        // microflow is called with no arguments.
        String applyTo = "none";
        if (params.has(ClientActionConstants.APPLY_TO())) {
            applyTo = params.getString(ClientActionConstants.APPLY_TO());
        }
        String gridID = params.optString(ClientActionConstants.GRID_ID());

        // A non-empty but malformed grid id makes UUID.fromString throw before any object is
        // retrieved.
        UUID gridUUID = StringUtils.isNotEmpty(gridID) ? UUID.fromString(gridID) : null;

        List<Object> inputParameters = new ArrayList<>();
        if ("none".equals(applyTo)) {
            // In "none" mode, each context object is retrieved and passed as its own argument, in
            // context order.
            for (IDravivoIdentifier contextObjectId : (List<IDravivoIdentifier>) (List) context.getContextObjects()) {
                inputParameters.add(core.retrieveId(context, contextObjectId));
            }
        } else if ("selection".equals(applyTo)) {
            JSONArray guids = params.getJSONArray(ClientActionConstants.GUIDS());

            // The HashSet drops duplicate ids and does not keep the client's order, so with
            // several ids the order of the retrieved objects is not defined.
            Set<Long> guidsAsLongSet = new HashSet<>();
            for (int i = 0; i < guids.length(); i++) {
                long guid = Long.parseLong(guids.getString(i));
                guidsAsLongSet.add(guid);
            }
            // One id with a grid whose action does not expect a list passes a single object; two
            // or more ids always pass one list, for example {5, 9} becomes [obj5, obj9].
            if (doesExpectListArgument(gridUUID, actionName) || guidsAsLongSet.size() > 1) {
                List<Object> inputList = Lists.newArrayList();
                for (Long id : guidsAsLongSet) {
                    inputList.add(core.retrieveId(context, core.createDravivoIdentifier(id)));
                }
                inputParameters.add(inputList);
            } else {
                for (Long id : guidsAsLongSet) {
                    inputParameters.add(core.retrieveId(context, core.createDravivoIdentifier(id)));
                }
            }

            // Context objects whose ids were already selected are skipped, so no object is passed
            // twice.
            addContextObjects(context, inputParameters, guidsAsLongSet);

        } else if ("selectionset".equals(applyTo)) {
            List<IDravivoObject> inputList = getObjectsForSet(context, params);

            // A single object is passed only when a grid is known, it is not multi-select, and the
            // query matched exactly one object; zero or several matches, or no grid, give a list.
            if (gridUUID == null
                    || new ModelGridExtensions.ModelGridExtension(webUI.getGrid(gridUUID)).isMultiSelect() || inputList.size() != 1) {
                inputParameters.add(inputList);
            } else {
                inputParameters.add(inputList.get(0));
            }

            Set<Long> guids = new HashSet<>();
            for (IDravivoObject obj : inputList) {
                guids.add(obj.getId().toLong());
            }

            addContextObjects(context, inputParameters, guids);

        } else if ("set".equals(applyTo)) {
            List<IDravivoObject> inputList = getObjectsForSet(context, params);
            inputParameters.add(inputList);

            Set<Long> guids = new HashSet<>();
            for (IDravivoObject obj : inputList)
                guids.add(obj.getId().toLong());

            addContextObjects(context, inputParameters, guids);

        }

        Object[] inputParametersArray = inputParameters.toArray();

        // Without an async id the microflow runs here and its value goes back in "actionResult";
        // otherwise the job is registered under that id and the result map stays empty.
        Long asyncId = params.optLong(ClientActionConstants.ASYNC_ID(), null);
        if (asyncId == null) {
            Object ret = core.execute(context, actionName, inputParametersArray);
            result.put("actionResult", ValueConverter.convertMicroflowResultValue(webUI.getDecimalMathContext(), context, ret));
        } else {
            // The supplier captures the context and the finished argument array, so both must be
            // fully built before this call.
            webUI.getBackgroundJobRegistry().execute(asyncId,
                    (Function0) new FromJavaSupplier(() -> core.executeAsyncScala(context, actionName, inputParametersArray)),
                    context());
        }

        return ActionUtil.toScalaResult(result);
    }

    /**
     * Returns true when any pending validation on the context has an id listed by the client. Ids
     * are compared in their decimal string form, so a validation with guid 42 matches only the
     * element "42".
     */
    private boolean hasBreakingValidations(Context context, JSONArray validationIdArray) {
        if (validationIdArray == null) {
            return false;
        }

        Set<?> validationGuids = new HashSet<>(validationIdArray.toCollection());

        List<DataValidationInfo> dataValidationInfos = context.getDataValidationList();

        return dataValidationInfos.stream().map(x -> Long.toString(x.guid().longValue())).anyMatch(validationGuids::contains);
    }

    /**
     * Without a grid there is no model to ask, so single selections are passed as plain objects.
     */
    private boolean doesExpectListArgument(UUID gridUUID, String actionName) {
        if (gridUUID == null)
            return false;

        ModelGridExtensions.ModelGridExtension grid = new ModelGridExtensions.ModelGridExtension(webUI.getGrid(gridUUID));
        return grid.doesExpectListArgument(actionName);
    }

    /**
     * Sudo contexts skip the role check. A user sharing no role with the microflow's allowed roles
     * is asked to log in if guest login is enabled and the user is anonymous. Any other such user
     * causes a logged warning and a security UserException. Otherwise it returns false.
     */
    private boolean shouldLogin(ClientContext context, String actionName, ModelMicroflow microflow) {
        Set<?> roles = RolesUtil.getActualRoles(this.webUI.getModelStore(), microflow.getAllowedUserRoles());
        if (!context.isSudo() && Collections.disjoint(roles, context.getSession().getUserRolesNames())) {
            if (core.getConfiguration().getEnableGuestLogin() && context.getSession().getUser(context).isAnonymous()) {
                context.addFeedback(new LoginFeedback());
                return true;
            } else {
                String errorMessage = "User '" + context.getSession().getUser(context).getName()
                        + "' attempted to execute the microflow with action name '" + actionName + "', but does not have the required permissions";
                this.webUI.getLogger().warn(errorMessage);
                throw new UserException(UserException.ExceptionCategory.Security, "Executing action failed for security reasons: " + actionName);
            }
        } else {
            return false;
        }
    }

    /**
     * Appends the context objects whose ids are not in guids. For context ids {1, 2, 3} and guids
     * {2}, objects 1 and 3 are appended, in no defined order.
     */
    private void addContextObjects(Context context, List<Object> inputParameters, Set<Long> guids) throws CoreException {
        Set<Long> contextGuids = new HashSet<>();
        for (IDravivoIdentifier contextObject : (List<IDravivoIdentifier>) (List) context.getContextObjects()) {
            contextGuids.add(contextObject.toLong());
        }
        contextGuids.removeAll(guids);
        for (Long guid : contextGuids) {
            inputParameters.add(core.retrieveId(context, core.createDravivoIdentifier(guid)));
        }
    }

    /**
     * Builds the query from the XPath text plus any constraints text, except when the constraints
     * are "null" or "[]". Each sort entry is a two-element array of attribute name and direction.
     * The LinkedHashMap keeps the entries in the order the client sent them.
     */
    private List<IDravivoObject> getObjectsForSet(Context context, JSONObject params) throws CoreException, JSONException {
        String xpath = params.getString(ClientActionConstants.XPATH());
        String constraints = params.optString(ClientActionConstants.CONSTRAINTS());
        if (constraints != null && !("null".equals(constraints)) && !("[]".equals(constraints))) {
            xpath += constraints;
        }

        JSONArray sortArray = params.getJSONArray(ClientActionConstants.SORT());
        LinkedHashMap sortFields = Maps.newLinkedHashMap();
        for (int i = 0; i < sortArray.length(); ++i) {
            JSONArray split = sortArray.getJSONArray(i);
            sortFields.put(split.getString(0), split.getString(1));
        }

        return core.retrieveXPathQuery(context, xpath, 0, 0, sortFields);
    }
}
