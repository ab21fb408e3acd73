/*
 * Runs a client-requested microflow, picked by action name from the component's store. A role
 * check on the microflow runs first; it may stop the run, add login feedback and return an empty
 * map instead. The request's apply-to mode then sets the arguments: context objects, selected
 * identifiers, or the objects an XPath query returns, with leftover context objects appended. With
 * no async id the microflow runs at once, its result goes under "actionResult", and any returned
 * objects become session client roots. With an async id, execution is only started and the
 * returned map stays empty.
 */
package com.dravivo.webui.actions.client;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.dravivo.core.CoreException;
import com.dravivo.core.component.ICore;
import com.dravivo.core.component.LocalComponent;
import com.dravivo.model.microflows.ModelMicroflow;
import com.dravivo.systemwideinterfaces.core.IDataType;
import com.dravivo.systemwideinterfaces.core.IDravivoIdentifier;
import com.dravivo.systemwideinterfaces.core.IDravivoObject;
import com.dravivo.systemwideinterfaces.core.ISession;
import com.dravivo.systemwideinterfaces.core.UserException;
import com.dravivo.util.roles.RolesUtil;
import com.dravivo.webui.feedback.LoginFeedback;
import com.dravivo.webui.internal.WebUI;
import com.dravivo.webui.pages.grids.GridInformation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Action to execute a specified microflow.
 */
public class ExecuteAction extends ClientAction {
    /**
     * Supplies grid page information for multi-select checks, the model store for role resolution,
     * and the logger for denied attempts.
     */
    private final WebUI webUI;
    private final LocalComponent component;
    /**
     * Retrieves objects, builds identifiers, resolves return types and runs the microflow, both
     * synchronously and asynchronously.
     */
    private final ICore core;

    public ExecuteAction(ICore core, LocalComponent component, WebUI webUI) {
        this.webUI = webUI;
        this.setName(ClientActionConstants.EXECUTE_ACTION());

        this.component = component;
        this.core = core;
    }

    @Override
    public Map<String, Object> execute(JSONObject request) throws Exception {
        Map<String, Object> results = new LinkedHashMap<String, Object>();
        String actionName = request.getString(ClientActionConstants.ACTION_NAME());
        ModelMicroflow microflow;

        // A missing action name yields null here and ends in a CoreException naming both the user
        // and the action.
        microflow = (ModelMicroflow) component.store().getMicroflows().get(actionName);
        if (microflow == null) {
            throw new CoreException("User '" + context().getSession().getUser().getName() + "' attempted to execute the microflow with action name '" + actionName + "', which does not exist.");
        }

        // A true result means login feedback was already added to the context, so the empty map
        // returns without running anything.
        if (shouldLogin(actionName, microflow)) {
            return results;
        }

        // An absent apply-to key behaves exactly like "none"; a value matching no branch below
        // leaves the selection empty.
        String applyTo = (request.has(ClientActionConstants.APPLY_TO())) ? request.getString(ClientActionConstants.APPLY_TO()) : "none";

        String gridId = request.optString(ClientActionConstants.GRID_ID());
        // A missing or empty grid id gives null, which disables the multi-select checks below; a
        // malformed id makes UUID.fromString throw.
        UUID gridUUID = StringUtils.isNotEmpty(gridId) ? UUID.fromString(gridId) : null;

        JSONArray array;
        List<Object> selection = new ArrayList<Object>();
        Set<Long> selectedGuids;
        if ("none".equals(applyTo)) {

            // In "none" mode each context object becomes its own positional argument.
            for (IDravivoIdentifier guid : context().getContextObjects()) {
                selection.add(core.retrieveId(context(), guid));
            }

        } else if ("selection".equals(applyTo)) {

            array = request.getJSONArray(ClientActionConstants.GUIDS());
            selectedGuids = new HashSet<Long>();
            int arrayLength = array.length();
            for (int i = 0; i < arrayLength; i++) {
                // Ids arrive as strings and are parsed to longs; the set drops duplicates, and its
                // iteration order need not follow the client's order.
                selectedGuids.add(Long.parseLong(array.getString(i)));
            }
            // Two ids, or any number on a multi-select grid, give one list argument; a single id
            // on a non-multi-select grid gives one object argument. For example, ids ["7","9"]
            // become a single list holding objects 7 and 9.
            if ((gridUUID != null && ((GridInformation) webUI.getPageInformation(gridUUID)).isMultiSelect()) || selectedGuids.size() > 1) {
                final List<IDravivoObject> listParam = Lists.newArrayList();
                for (Long guid : selectedGuids) {
                    listParam.add(core.retrieveId(context(), core.createDravivoIdentifier(guid)));
                }
                selection.add(listParam);
            } else {
                for (Long guid : selectedGuids) {
                    selection.add(core.retrieveId(context(), core.createDravivoIdentifier(guid)));
                }
            }
            // Context objects that are not among the selected ids follow the selection as extra
            // arguments.
            addContextObjects(selection, selectedGuids);

        } else if ("selectionset".equals(applyTo)) {
            List<IDravivoObject> objects = getObjectsForSet(request);
            // Only one object from a non-multi-select grid is passed bare; every other count, zero
            // included, is passed as a list.
            if (gridUUID != null && !((GridInformation) webUI.getPageInformation(gridUUID)).isMultiSelect() && objects.size() == 1) {
                selection.add(objects.get(0));
            } else {
                selection.add(objects);
            }
            selectedGuids = new HashSet<Long>();
            for (IDravivoObject object : objects) {
                selectedGuids.add(object.getId().toLong());
            }
            addContextObjects(selection, selectedGuids);
        } else if ("set".equals(applyTo)) {
            // The "set" mode always passes the whole query result as a single list argument.
            List<IDravivoObject> objects = getObjectsForSet(request);
            selection.add(objects);
            selectedGuids = new HashSet<Long>();
            for (IDravivoObject object : objects) {
                selectedGuids.add(object.getId().toLong());
            }
            addContextObjects(selection, selectedGuids);
        }

        Object[] selectionObjects = selection.toArray();
        Object result;
        // The presence of an async id alone decides between synchronous and asynchronous
        // execution.
        Long asyncId = request.optLongObject(ClientActionConstants.ASYNC_ID(), null);
        if (asyncId == null) {
            result = core.execute(context(), actionName, selectionObjects);
            results.put("actionResult", result);

            final IDataType returnType = core.getReturnType(actionName);
            final ISession session = context().getSession();
            // A null result or a non-object return type registers nothing; list results register
            // each element's id.
            if (returnType.isDravivoObject() && result != null) {
                if (returnType.isList()) {
                    for (IDravivoObject obj : (List<IDravivoObject>) result) {
                        session.addToClientRoots(obj.getId());
                    }
                } else {
                    session.addToClientRoots(((IDravivoObject) result).getId());
                }
            }
        } else {
            // No result is collected here, so the caller receives the empty map.
            core.executeAsync(context(), actionName, asyncId, selectionObjects);
        }
        return results;
    }

    /**
     * Check if the incoming action should trigger an UI login.
     *
     * @param actionName the name of the action
     * @param microflow the microflow behind the action
     * @return true if login feedback was added instead of executing the microflow
     */

    private boolean shouldLogin(String actionName, final ModelMicroflow microflow) {
        {
            // check if microflow has role-based access (setting in Modeler)
            Set<String> actualRoles = RolesUtil.getActualRoles(webUI.getModelStore(), microflow.getModelerAllowedUserRoles());
            // Sudo contexts bypass the check. Otherwise the user is blocked when none of their
            // role names appears among the microflow's allowed roles after RolesUtil resolves
            // them.
            if (!context().isSudo() && Collections.disjoint(actualRoles, context().getSession().getUserRolesNames())) {
                // Only an anonymous user with guest login enabled gets a login prompt; every other
                // blocked user is logged and refused.
                if (!(core.getConfiguration().getEnableGuestLogin() && context().getSession().getUser().isAnonymous())) {
                    final String message = "User '" + context().getSession().getUser().getName() + "' attempted to execute the microflow with action name '" + actionName + "', but does not have the required permissions";
                    webUI.getLogger().warn(message);
                    // The thrown message names only the action; the user's name appears only in
                    // the logged warning.
                    throw new UserException(UserException.ExceptionCategory.Security, "Executing action failed for security reasons: " + actionName);
                }
                context().addFeedback(new LoginFeedback(context()));
                return true;
            }
        }
        return false;
    }

    /**
     * Adds the context objects that are not part of the selected guids to the selection.
     */
    private void addContextObjects(List<Object> selection, Set<Long> selectedGuids) throws CoreException {
        Set<Long> contextObjectIds = new HashSet<Long>();
        for (IDravivoIdentifier guid : context().getContextObjects()) {
            contextObjectIds.add(guid.toLong());
        }
        // Example: context ids {1,2,3} with selected {2} leave {1,3}, and both are retrieved and
        // appended in set order.
        contextObjectIds.removeAll(selectedGuids);
        for (Long contextObjectId : contextObjectIds) {
            selection.add(core.retrieveId(context(), core.createDravivoIdentifier(contextObjectId)));
        }
    }

    /**
     * Retrieves the objects matching the submitted XPath, constraints and sort order.
     */
    private List<IDravivoObject> getObjectsForSet(JSONObject submission) throws CoreException, JSONException {
        String xpath = submission.getString(ClientActionConstants.XPATH());
        String constraints = submission.optString(ClientActionConstants.CONSTRAINTS());
        // The constraints string is appended verbatim to the XPath unless it is the literal "null"
        // or "[]".
        if ((constraints != null) && (!constraints.equals("null")) && (!constraints.equals("[]"))) {
            xpath = xpath + constraints;
        }
        JSONArray sortings = submission.getJSONArray(ClientActionConstants.SORT());
        Map<String, String> sortData = Maps.newLinkedHashMap();
        // Each sort entry is a two-element array of attribute and direction. The linked map keeps
        // the sort priority order, and a repeated attribute overwrites the earlier direction but
        // keeps its first position.
        for (int s = 0; s < sortings.length(); s++) {
            JSONArray sort = sortings.getJSONArray(s);
            sortData.put(sort.getString(0), sort.getString(1));
        }
        List<IDravivoObject> objects = core.retrieveXPathQuery(context(), xpath, 0, 0, sortData);
        return objects;
    }

}
