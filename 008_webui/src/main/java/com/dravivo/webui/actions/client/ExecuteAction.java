package com.dravivo.webui.actions.client;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.dravivo.core.CoreException;
import com.dravivo.core.component.ICore;
import com.dravivo.core.component.LocalComponent;
import com.dravivo.model.microflows.ModelMicroflow;
import com.dravivo.systemwideinterfaces.core.IContext;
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

public class ExecuteAction extends ClientAction {
  private final WebUI webUI;
  private final LocalComponent component;
  private final ICore core;

  public ExecuteAction(ICore core, LocalComponent component, WebUI webUI) {
    this.webUI = webUI;
    setName(ClientActionConstants.EXECUTE_ACTION());
    this.component = component;
    this.core = core;
  }

  @Override
  public Map<String, Object> execute(JSONObject requestObject) throws Exception {
    Map<String, Object> responseMap = new LinkedHashMap<String, Object>();

    String actionName = requestObject.getString(ClientActionConstants.ACTION_NAME());

    ModelMicroflow microflow = component.store().getMicroflows().get(actionName);
    if (microflow == null)
      throw new CoreException("User '" + context().getSession().getUser().getName() + "' attempted to execute the microflow with action name '" + actionName + "', which does not exist.");
  
    if (shouldLogin(actionName, microflow))
      return responseMap;

    String applyTo = "none";
    if (requestObject.has(ClientActionConstants.APPLY_TO()))
      applyTo = requestObject.getString(ClientActionConstants.APPLY_TO());

    String grid = requestObject.optString(ClientActionConstants.GRID_ID());
    UUID gid = StringUtils.isNotEmpty(grid) ? UUID.fromString(grid) : null;

    List<Object> actionArguments = new ArrayList<Object>();

    if ("none".equals(applyTo)) {
      // 'none' means there must be a context
      @SuppressWarnings("unchecked") List<IDravivoIdentifier> contextObjects = (List<IDravivoIdentifier>) (List) context().getContextObjects();
      for (IDravivoIdentifier guid : contextObjects)
        actionArguments.add(core.retrieveId(context(), guid));

    } else if ("selection".equals(applyTo)) {

      JSONArray guids = requestObject.getJSONArray(ClientActionConstants.GUIDS());
    
      // always add objects to a IList and then depending on the example length choose which one to take

      Set<Long> idArguments = new HashSet<Long>();
      for (int i = 0, l = guids.length(); i < l; ++i) {
        String guidString = guids.getString(i);
        idArguments.add(Long.parseLong(guidString));
      }

      if (doesExpectListArgument(gid, actionName) || idArguments.size() > 1) {
        // put all in a list and add to params
        List<IDravivoObject> list = Lists.newArrayList();
        for (Long guidString : idArguments) {
          list.add(core.retrieveId(context(), core.createDravivoIdentifier(guidString)));
        }
        actionArguments.add(list);
      } else {
        // everything is a single object, take the first one
        for (Long guidString : idArguments) {
          actionArguments.add(core.retrieveId(context(), core.createDravivoIdentifier(guidString)));
        }
      }
      // A microflow can also be executed in a batch context in a grid. In that case
      // 1) Mx supplies a selection of objects (see above)
      // 2) Mx assumes that it must add an object of the batch to the context. In this case all other objects. (see below)

      addContextObjects(actionArguments, idArguments);
    } else if ("selectionset".equals(applyTo))
    {
      List<IDravivoObject> objects = getObjectsForSet(requestObject);
      // always add objects to a IList and then depending on the example length choose which one to take
      if (gid != null && !((GridInformation) webUI.getPageInformation(gid)).isMultiSelect() && objects.size() == 1) {
        // everything is a single object, take the first one
        actionArguments.add(objects.get(0));
      } else {
        actionArguments.add(objects);
      }

      Set<Long> idArguments = new HashSet<Long>();
      for (IDravivoObject guidString : objects)
        idArguments.add(guidString.getId().toLong());
    
      // A microflow can also be executed in a batch context in a grid. In that case
      // 1) Mx supplies a selection of objects (see above)
      // 2) Mx assumes that it must add an object of the batch to the context. In this case all other objects of the set (see below)

      addContextObjects(actionArguments, idArguments);
    } else if ("set".equals(applyTo)) // A complete set
    {
      List<IDravivoObject> objects = getObjectsForSet(requestObject);
      actionArguments.add(objects);

      Set<Long> idArguments = new HashSet<Long>();
      for (IDravivoObject guidString : objects)
        idArguments.add(guidString.getId().toLong());
    
      // A microflow can also be executed in a batch context in a grid. In that case
      // 1) Mx supplies a selection of objects (see above)
      // 2) Mx assumes that it must add an object of the batch to the context. In this case all other objects of the set (see below)

      addContextObjects(actionArguments, idArguments);
    }

    Object[] args = actionArguments.toArray();

    Long asyncId = requestObject.optLongObject(ClientActionConstants.ASYNC_ID(), null);
    if (asyncId == null) {
      Object mfRetVal = core.execute(context(), actionName, args);
      responseMap.put("actionResult", mfRetVal);
      IDataType retType = core.getReturnType(actionName);
    
      ISession session = context().getSession();

      if (retType.isDravivoObject() && mfRetVal != null) {
        if (retType.isList()) {
          @SuppressWarnings("unchecked") List<IDravivoObject> mfRetValList = (List<IDravivoObject>) mfRetVal;
          for (IDravivoObject object : mfRetValList)
            session.addToClientRoots(object.getId());
        } else {
          IDravivoObject mfRetValObject = (IDravivoObject) mfRetVal;
          session.addToClientRoots(mfRetValObject.getId());
        }
      }
    } else {
      core.executeAsync(context(), actionName, asyncId, args);
    }

    return responseMap;
  }

  private boolean doesExpectListArgument(UUID gid, String actionName) {
    if (gid == null)
      return false;
   
    GridInformation gridInformation = (GridInformation) webUI.getPageInformation(gid);
   
    return gridInformation.doesExpectListArgument(actionName);
  }

  private boolean shouldLogin(String actionName, ModelMicroflow microflow) {
    Set<String> actualRoles = RolesUtil.getActualRoles(webUI.getModelStore(), microflow.getAllowedUserRoles());
    if (!context().isSudo() && Collections.disjoint(actualRoles, context().getSession().getUserRolesNames()) ) {
      if (core.getConfiguration().getEnableGuestLogin() && context().getSession().getUser().isAnonymous())
      {
        IContext ctx = context();
        ctx.addFeedback(new LoginFeedback(ctx));
        return true;
      }
      webUI.getLogger().warn("User '" + context().getSession().getUser().getName() + "' attempted to execute the microflow with action name '" + actionName + "', but does not have the required permissions");
      throw new UserException(UserException.ExceptionCategory.Security, "Executing action failed for security reasons: "+actionName);
    }
    return false;
  }
  
  private void addContextObjects(List<Object> actionArguments, Set<Long> idArguments) throws CoreException {
    Set<Long> allIds = new HashSet<Long>();
    @SuppressWarnings("unchecked") List<IDravivoIdentifier> contextObjects = (List<IDravivoIdentifier>) (List) context().getContextObjects();
    for (IDravivoIdentifier guid : contextObjects)
      allIds.add(guid.toLong());
    allIds.removeAll(idArguments);
    for (Long id : allIds)
      actionArguments.add(core.retrieveId(context(), core.createDravivoIdentifier(id)));
  }

  private List<IDravivoObject> getObjectsForSet(JSONObject requestObject) throws CoreException, JSONException {
    String constrainedXpath = requestObject.getString(ClientActionConstants.XPATH());
    String constraints = requestObject.optString(ClientActionConstants.CONSTRAINTS());

    if (constraints != null && !"null".equals(constraints)  && !"[]".equals(constraints))
      constrainedXpath += constraints;

    JSONArray sort = requestObject.getJSONArray(ClientActionConstants.SORT());
    Map<String, String> sorting = Maps.newLinkedHashMap();
    for (int i = 0; i < sort.length(); i++) {
      JSONArray sortedAttribute = sort.getJSONArray(i);
      sorting.put(sortedAttribute.getString(0), sortedAttribute.getString(1));
    }

    return core.retrieveXPathQuery(context(), constrainedXpath, 0, 0, sorting);
  }
 }
