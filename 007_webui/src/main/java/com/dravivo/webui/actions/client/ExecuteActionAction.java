/*
 * Handles a client request to run a named microflow. It first skips execution when a context data
 * validation matches the supplied validation GUIDs. It then looks up the microflow, checks the
 * session's roles, and builds the argument array according to the "applyTo" mode. Arguments come
 * from the context objects, an explicit GUID selection, or an XPath query with optional
 * constraints and sort; remaining context objects not already selected are appended after them.
 * The microflow then runs inline with its result converted for the client, or asynchronously when
 * an async id is present.
 */
package com.dravivo.webui.actions.client;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.dravivo.basis.action.Context;
import com.dravivo.basis.component.LocalComponent;
import com.dravivo.core.CoreException;
import com.dravivo.core.ICore;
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;

import scala.collection.immutable.Map;

/**
 * Executes a microflow by action name, passing the context objects selected by the "applyTo" mode.
 */
public class ExecuteActionAction extends ClientAction {

    /**
     * Collaborators fixed at construction: webUI resolves grids, the model store, the logger and
     * the decimal context; component supplies the microflow store; core retrieves objects and runs
     * microflows.
     */
    private final WebUI webUI;
    private final LocalComponent component;
    private final ICore core;


    public ExecuteActionAction(ICore core, LocalComponent component, WebUI webUI) {
        this.webUI = webUI;
        setName(ClientActionConstants.EXECUTE_ACTION());
        this.component = component;
        this.core = core;
    }

    /**
     * Steps run in a fixed order: validation check, microflow lookup, permission check, argument
     * building, execution. An early return yields a map without actionResult.
     */
    @SuppressWarnings("unchecked")
    @Override
    public scala.collection.immutable.Map<String, Object> execute(JSONObject batchEntry) throws Exception {
        final java.util.Map returnValues = new LinkedHashMap<>();
        Context context = this.context();
        // If a pending validation's GUID is listed under validationGuids, nothing runs and result
        // code 551 is returned; an absent array never blocks.
        if (hasBreakingValidations(context, batchEntry.optJSONArray("validationGuids"))) {
            returnValues.put("result", 551);
            return ActionUtil.toScalaResult(returnValues);
        }

        String actionName = batchEntry.getString(ClientActionConstants.ACTION_NAME());

        // An unknown action name fails here with a CoreException naming the user, before any
        // permission check or execution.
        ModelMicroflow mf = (ModelMicroflow) component.store().getMicroflows().get(actionName);
        if (mf == null) {
            String errorMsg = "User '"
                + context.getSession().getUser(context).getName()
                + "' attempted to execute the microflow with action name '" + actionName
                + "', which does not exist.";

            throw new CoreException(errorMsg);
        }
        // shouldLogin either throws on missing roles or returns true after queuing login feedback
        // for an anonymous guest; then the empty map is returned and nothing runs.
        if (shouldLogin(context, actionName, mf)) {
            return ActionUtil.toScalaResult(returnValues);
        }

        // Without applyTo the mode is none; an unrecognized mode adds no arguments at all.
        String applyTo = batchEntry.has(ClientActionConstants.APPLY_TO()) ? batchEntry.getString(ClientActionConstants.APPLY_TO()) : "none";
        UUID gridUuid = null;
        String gridId = batchEntry.optString(ClientActionConstants.GRID_ID());

        // An empty gridId leaves gridUuid null, meaning no grid settings apply later; a non-empty
        // value that is not a UUID makes fromString throw.
        if (StringUtils.isNotEmpty(gridId)) {
            gridUuid = UUID.fromString(gridId);
        }

        List<Object> contextObjectList = new ArrayList<>();
        // In none mode each context object, resolved by id, becomes its own argument in context
        // order.
        if ("none".equals(applyTo)) {
            for (IDravivoIdentifier contextId : (List<IDravivoIdentifier>) (List) context.getContextObjects()) {
                contextObjectList.add(core.retrieveId(context, contextId));
            }
        } else if ("selection".equals(applyTo)) {
            JSONArray guidArray = batchEntry.getJSONArray(ClientActionConstants.GUIDS());
            Set<Long> guids = new HashSet<Long>();
            // GUIDs arrive as strings and are parsed to longs; the set drops duplicates and does
            // not keep client order.
            for (int i = 0, len = guidArray.length(); i < len; i++) {
                guids.add(Long.parseLong(guidArray.getString(i)));
            }

            // A single object is passed directly unless the grid says this action expects a list;
            // two or more GUIDs always form one list argument. Example: one GUID on a plain grid
            // gives [obj], three give [[a, b, c]], zero give nothing here.
            if (!doesExpectListArgument(gridUuid, actionName) && guids.size() <= 1) {
                for (Long guid : guids) {
                    contextObjectList.add(core.retrieveId(context, core.createDravivoIdentifier(guid)));
                }
            } else {
                List<IDravivoObject> objectsForSet = Lists.newArrayList();
                for (Long guid : guids) {
                    objectsForSet.add(core.retrieveId(context, core.createDravivoIdentifier(guid)));
                }
                contextObjectList.add(objectsForSet);
            }
            // Context objects other than the selected ones are appended after the selection, so no
            // selected object is passed twice.
            addContextObjects(context, contextObjectList, guids);
        } else if("selectionset".equals(applyTo)) {
            List<IDravivoObject> objectsForSet = getObjectsForSet(context, batchEntry);
            // The query result is unwrapped to a single object only when a grid is known, it is
            // single-select, and exactly one object matched; otherwise the whole list is one
            // argument.
            if (gridUuid == null || new ModelGridExtensions.ModelGridExtension(webUI.getGrid(gridUuid)).isMultiSelect()
                || objectsForSet.size() != 1) {
                contextObjectList.add(objectsForSet);
            } else {
                contextObjectList.add(objectsForSet.get(0));
            }
            Set<Long> selectedObjects = new HashSet<>();
            for (IDravivoObject obj : objectsForSet) {
                selectedObjects.add(obj.getId().toLong());
            }
            addContextObjects(context, contextObjectList, selectedObjects);
        } else if("set".equals(applyTo)) {
            List<IDravivoObject> objectsForSet = getObjectsForSet(context, batchEntry);
            contextObjectList.add(objectsForSet);
            Set<Long> selectedObjects = new HashSet<>();
            for (IDravivoObject obj : objectsForSet) {
                selectedObjects.add(obj.getId().toLong());
            }
            addContextObjects(context, contextObjectList, selectedObjects);
        }

        Object[] contextObjectArray = contextObjectList.toArray();
        // When no async id is given the null default is kept, so the microflow runs inline and its
        // value is converted with the web UI's decimal math context; with an id it is queued and
        // no actionResult is returned.
        Long asyncId = batchEntry.optLong(ClientActionConstants.ASYNC_ID(), null);
        if (asyncId == null) {
            Object result = core.execute(context, actionName, contextObjectArray);
            returnValues.put("actionResult", ValueConverter.convertMicroflowResultValue(webUI.getDecimalMathContext(), context, result));
        } else {
            core.executeAsync(context, actionName, asyncId, contextObjectArray);
        }

        return ActionUtil.toScalaResult(returnValues);
    }

    private boolean hasBreakingValidations(Context context, JSONArray guidArray) {
        if (guidArray == null)
            return false;
        
        // Membership is tested with each context validation GUID rendered as a decimal string, so
        // a single overlap counts as breaking.
        Set permittedGuidSet = new HashSet<>(guidArray.toCollection());

        Stream<String> contextGuidStream =
                context.getDataValidationList().stream().map(dvi -> Long.toString(((DataValidationInfo) dvi).guid()));

        return contextGuidStream.anyMatch(permittedGuidSet::contains);
    }

    /**
     * Without a grid there is no per-action setting, so a single selection is passed unwrapped.
     */
    private boolean doesExpectListArgument(UUID grid, String actionName) {
        if (grid == null)
            return false;

        ModelGridExtensions.ModelGridExtension gridExtension = new ModelGridExtensions.ModelGridExtension(webUI.getGrid(grid));
        return gridExtension.doesExpectListArgument(actionName);
    }

    private boolean shouldLogin(Context context, String actionName,
            ModelMicroflow mf) {

        Set<String> allowedRoleNames = RolesUtil.getActualRoles(webUI.getModelStore(), mf.getAllowedUserRoles());
        // A non-sudo context whose session roles share none of the microflow's allowed roles,
        // resolved through the model store, lacks permission; sudo contexts always pass.
        boolean hasClientRole = !context.isSudo() &&
                Collections.disjoint(allowedRoleNames, context.getSession().getUserRolesNames());

        if (hasClientRole) {
            // Anonymous users with guest login enabled get a login prompt instead of an error.
            if (core.getConfiguration().getEnableGuestLogin() && context.getSession().getUser(context).isAnonymous()) {
                context.addFeedback(new LoginFeedback());
                return true;
            }
            // The full message with the user name goes only to the log; the exception seen by the
            // client names just the action.
            String errorMsg = "User '"
                + context.getSession().getUser(context).getName()
                + "' attempted to execute the microflow with action name '" + actionName
                + "', but does not have the required permissions";

            //log it for the admin
            webUI.getLogger().warn(errorMsg);
            //throw more generic error to user and client
            throw new UserException(UserException.ExceptionCategory.Security, "Executing action failed for security reasons: " + actionName);
        }
        return false;
    }

    private void addContextObjects(Context context, List<Object> contextObjectList, Set<Long> selectedObjects)
            throws
            CoreException {
        // add other context objects
        Set<Long> otherContextObjects = new HashSet<>();
        for (IDravivoIdentifier contextId : (List<IDravivoIdentifier>) (List) context.getContextObjects()) {
            otherContextObjects.add(contextId.toLong());
        }
        // Example: context objects {1, 2, 3} with selection {2} append objects 1 and 3, in set
        // iteration order.
        otherContextObjects.removeAll(selectedObjects);

        for (Long guid : otherContextObjects) {
            contextObjectList.add(core.retrieveId(context, core.createDravivoIdentifier(guid)));
        }
    }

    private List<IDravivoObject> getObjectsForSet(Context context, JSONObject batchEntry) throws CoreException,
            JSONException {
        String xpathQuery = batchEntry.getString(ClientActionConstants.XPATH());

        String constraints = batchEntry.optString(ClientActionConstants.CONSTRAINTS());
        // Constraints are appended to the XPath verbatim, skipped when empty, the literal text
        // null, or an empty JSON array.
        if (constraints != null && !"null".equals(constraints) && !"[]".equals(constraints)) {
            xpathQuery += constraints;
        }

        JSONArray jsonSort = batchEntry.getJSONArray(ClientActionConstants.SORT());
        java.util.Map<String, String> sort = Maps.newLinkedHashMap();
        // Each sort entry is a two-element array of attribute and direction; the linked map keeps
        // the client's sort priority, and a repeated attribute keeps its first position but its
        // last direction.
        for (int i = 0; i < jsonSort.length(); i++) {
            JSONArray sortItem = jsonSort.getJSONArray(i);
            sort.put(sortItem.getString(0), sortItem.getString(1));
        }
        return core.retrieveXPathQuery(context, xpathQuery, 0, 0, sort);
    }
}
