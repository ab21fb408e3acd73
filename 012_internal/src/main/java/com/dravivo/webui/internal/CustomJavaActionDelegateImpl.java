/*
 * Builds user-interface feedback objects for custom Java actions and queues each one on the
 * calling context through addFeedback. Most methods give the feedback its own Context copy:
 * directly via clone(), or, for form openings, via getClonedContext, which copies with
 * createClone() and then sets the current identifier and context objects when they are given. The
 * shorter addOpenFormFeedback overloads fill in nulls and forward to longer ones. Login and logout
 * feedback receive the caller's context itself. The casts to Context throw ClassCastException when
 * the runtime type is something else.
 */
package com.dravivo.webui.internal;

import aQute.bnd.annotation.component.Component;

import com.dravivo.basis.action.Context;
import com.dravivo.systemwideinterfaces.core.IContext;
import com.dravivo.systemwideinterfaces.core.IFeedback;
import com.dravivo.systemwideinterfaces.core.IDravivoIdentifier;
import com.dravivo.webui.feedback.CloseCallerFeedback;
import com.dravivo.webui.feedback.LoginFeedback;
import com.dravivo.webui.feedback.LogoutFeedback;
import com.dravivo.webui.feedback.OpenFormFeedback;
import com.dravivo.webui.feedback.RefreshClassFeedback;
import com.dravivo.webui.feedback.RefreshObjectFeedback;
import com.dravivo.webui.feedback.RefreshObjectListFeedback;
import com.dravivo.webui.feedback.TextMessageFeedback;
import com.dravivo.webui.internal.component.CustomJavaActionDelegate;

import java.util.List;

/**
 * The bnd component annotation lets the runtime create this class and offer it under the
 * CustomJavaActionDelegate interface.
 */
@Component
public class CustomJavaActionDelegateImpl implements CustomJavaActionDelegate
{

	@Override
	@Deprecated
	@SuppressWarnings("deprecation")
	public void addTextMessageFeedback(IContext iContext, IFeedback.MessageType messageType, String message, boolean modal)
	{
		// The feedback keeps a separate Context object rather than the caller's instance, while
		// the caller's context still collects the feedback below.
		Context clonedContext = ((Context) iContext).clone();
		TextMessageFeedback feedback = new TextMessageFeedback(clonedContext);

		feedback.setMessageType(messageType);
		feedback.setMessageContent(message);
		// The modal flag becomes the blocking setting of the message.
		feedback.setBlocking(modal);
		iContext.addFeedback(feedback);
	}

	@Override
	@Deprecated
	@SuppressWarnings("deprecation")
	public void addRefreshObjectFeedback(IContext iContext, IDravivoIdentifier objectId)
	{
		Context clonedContext = ((Context) iContext).clone();
		RefreshObjectFeedback refreshObjFeedback = new RefreshObjectFeedback(clonedContext);
		// The numeric identifier is stored as a decimal string, so an identifier whose toLong() is
		// 42 becomes "42"; the object type becomes the entity name.
		refreshObjFeedback.setObjectGuid(String.valueOf(objectId.toLong()));
		refreshObjFeedback.setEntityName(objectId.getObjectType());
		iContext.addFeedback(refreshObjFeedback);
	}

	@Override
	@Deprecated
	@SuppressWarnings("deprecation")
	public void addRefreshObjectListFeedback(IContext iContext, List<IDravivoIdentifier> objectIds)
	{
		Context clonedContext = ((Context) iContext).clone();
		RefreshObjectListFeedback refreshObjectListFeedback = new RefreshObjectListFeedback(clonedContext);
		// The list is passed on as given, with no check for null or empty here.
		refreshObjectListFeedback.setObjectGuidList(objectIds);
		iContext.addFeedback(refreshObjectListFeedback);
	}

	@Override
	@Deprecated
	@SuppressWarnings("deprecation")
	public void addRefreshClass(IContext iContext, String className)
	{
		Context clonedContext = ((Context) iContext).clone();
		RefreshClassFeedback feedback = new RefreshClassFeedback(clonedContext);
		feedback.setObjectClass(className);
		iContext.addFeedback(feedback);
	}

	@Override
	@Deprecated
	@SuppressWarnings("deprecation")
	public void addOpenFormFeedback(IContext context, String formName, IFeedback.FormTarget formTarget)
	{
		// With contextId and contextList both null, getClonedContext keeps the current identifier
		// and context objects that createClone produced.
		this.addOpenFormFeedback(context, formName, formTarget, null, null);
	}

	@Override
	@Deprecated
	@SuppressWarnings("deprecation")
	public void addOpenFormFeedback(IContext context, String formName, IFeedback.FormTarget formTarget, IDravivoIdentifier contextId, List<IDravivoIdentifier> contextList)
	{
		// Window title, width, height and modality are all passed as null, so only form name,
		// target and context identifier are set.
		context.addFeedback(new OpenFormFeedback(getClonedContext(context, contextId, contextList), formName, formTarget, contextId, null, null,
				null, null));
	}

	@Override
	@Deprecated
	@SuppressWarnings("deprecation")
	public void addOpenFormFeedback(IContext context, String formName, String windowTitle, IFeedback.FormTarget formTarget)
	{
		// Same forwarding as the three-argument overload, but with a window title.
		this.addOpenFormFeedback(context, formName, windowTitle, formTarget, null, null);
	}

	@Override
	@Deprecated
	@SuppressWarnings("deprecation")
	public void addOpenFormFeedback(IContext context, String formName, String windowTitle, IFeedback.FormTarget formTarget, IDravivoIdentifier contextId,
			List<IDravivoIdentifier> contextList)
	{
		context.addFeedback(new OpenFormFeedback(getClonedContext(context, contextId, contextList), formName, formTarget, contextId, windowTitle,
				null, null, null));
	}

	@Override
	@Deprecated
	@SuppressWarnings("deprecation")
	public void addOpenFormFeedback(IContext context, String formName, String windowTitle, IFeedback.FormTarget formTarget, boolean isModal, int width,
			int height)
	{
		// Forwards with a null context identifier and list, keeping the size and modality values.
		this.addOpenFormFeedback(context, formName, windowTitle, formTarget, isModal, width, height, null, null);
	}

	@Override
	@Deprecated
	@SuppressWarnings("deprecation")
	public void addOpenFormFeedback(IContext context, String formName, IFeedback.FormTarget formTarget, boolean isModal, int width, int height)
	{
		this.addOpenFormFeedback(context, formName, formTarget, isModal, width, height, null, null);
	}

	@Override
	@Deprecated
	@SuppressWarnings("deprecation")
	public void addOpenFormFeedback(IContext context, String formName, IFeedback.FormTarget formTarget, boolean isModal, int width, int height,
			IDravivoIdentifier contextId, List<IDravivoIdentifier> contextList)
	{
		// The int width and height and the boolean modality are boxed for the constructor, and the
		// title stays null.
		context.addFeedback(new OpenFormFeedback(getClonedContext(context, contextId, contextList), formName, formTarget, contextId, null, width,
				height, isModal));
	}

	@Override
	@Deprecated
	@SuppressWarnings("deprecation")
	public void addOpenFormFeedback(IContext context, String formName, String windowTitle, IFeedback.FormTarget formTarget, boolean isModal, int width,
			int height, IDravivoIdentifier contextId, List<IDravivoIdentifier> contextList)
	{
		context.addFeedback(new OpenFormFeedback(getClonedContext(context, contextId, contextList), formName, formTarget, contextId, windowTitle,
				width, height, isModal));
	}

	@Override
	@Deprecated
	@SuppressWarnings("deprecation")
	public void addLoginFeedback(IContext context)
	{
		// Unlike most methods here, the feedback receives the caller's own context, not a copy.
		context.addFeedback(new LoginFeedback((Context) context));
	}

	@Override
	public void addLogoutFeedback(IContext context)
	{
		// Also uses the caller's context directly.
		context.addFeedback(new LogoutFeedback((Context) context));
	}

	@Override
	@Deprecated
	@SuppressWarnings("deprecation")
	public void addCloseCallerFeedback(IContext context)
	{
		Context clonedContext = ((Context) context).clone();
		context.addFeedback(new CloseCallerFeedback(clonedContext));
	}

	/**
	 * Copies through createClone() on the interface and then casts the result, so the copy must
	 * also be a Context. A null contextId or contextList leaves the matching value as createClone
	 * set it.
	 */
	private Context getClonedContext(IContext context, IDravivoIdentifier contextId, List<IDravivoIdentifier> contextList)
	{
		Context contextCopy = ((Context) (context.createClone()));
		if (contextId != null)
			contextCopy.setCurrentIdentifier(contextId);
		if (contextList != null)
			contextCopy.setContextObjects(contextList);
		return contextCopy;
	}
}
