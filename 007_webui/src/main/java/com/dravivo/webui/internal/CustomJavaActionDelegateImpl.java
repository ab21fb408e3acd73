/*
 * Builds UI feedback objects and queues them on the IContext passed in through addFeedback, with
 * one new feedback per call. Most overloads of addOpenFormFeedback only fill in nulls and pass on
 * to a longer overload. The three longest overloads build an OpenFormFeedback around a cloned
 * context that getClonedContext makes. The class has no fields, so it keeps no state between
 * calls. The bnd @Component annotation declares it as a component that provides
 * CustomJavaActionDelegate.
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

import scala.collection.JavaConverters;

@Component
public class CustomJavaActionDelegateImpl implements CustomJavaActionDelegate {

	@Deprecated
	public void addTextMessageFeedback(IContext context,
			IFeedback.MessageType messageType, String messageContent, boolean blocking) {
		// A new feedback object is built on each call and queued on the context, so repeated calls
		// queue repeated messages.
		TextMessageFeedback tmf = new TextMessageFeedback();
		tmf.setMessageType(messageType);
		tmf.setMessageContent(messageContent);
		tmf.setBlocking(blocking);
		context.addFeedback(tmf);
	}

	@Deprecated
	public void addRefreshObjectFeedback(IContext context,
			IDravivoIdentifier guid) {
		RefreshObjectFeedback rof = new RefreshObjectFeedback(guid);
		context.addFeedback(rof);
	}

	@Deprecated
	public void addRefreshObjectListFeedback(IContext context,
			List<IDravivoIdentifier> guids) {
		RefreshObjectListFeedback rofl = new RefreshObjectListFeedback();
		// The feedback takes a Scala immutable List. The Java list is wrapped as a Scala buffer
		// and then turned into a List with toList, keeping the order of the guids.
		rofl.setObjectGuidList(JavaConverters
				.asScalaBufferConverter(guids).asScala().toList());
		context.addFeedback(rofl);
	}

	@Deprecated
	public void addRefreshClass(IContext context, String className) {
		RefreshClassFeedback rcf = new RefreshClassFeedback();
		rcf.setObjectClass(className);
		context.addFeedback(rcf);
	}

	@Deprecated
	public void addOpenFormFeedback(IContext context, String formName,
			IFeedback.FormTarget target) {
		// Passing null identifier and context objects makes getClonedContext leave both as the
		// clone has them from the caller's context.
		addOpenFormFeedback(context, formName, target, null, null);
	}

	@Deprecated
	public void addOpenFormFeedback(IContext context, String formName,
			IFeedback.FormTarget target, IDravivoIdentifier currentIdentifier,
			List<IDravivoIdentifier> contextObjects) {
		// The clone requires the concrete Context class; any other IContext implementation throws
		// ClassCastException. Title, width, height and canCancel are passed as null here.
		context.addFeedback(new OpenFormFeedback(getClonedContext(context, currentIdentifier, contextObjects), formName, target,
				currentIdentifier, null, null, null, null));
	}

	@Deprecated
	public void addOpenFormFeedback(IContext context, String formName,
			String formTitle, IFeedback.FormTarget target) {
		// Same as the title-less form, with the title passed through to the five-argument
		// overload.
		addOpenFormFeedback(context, formName, formTitle, target, null, null);
	}

	@Deprecated
	public void addOpenFormFeedback(IContext context, String formName,
			String formTitle, IFeedback.FormTarget target,
			IDravivoIdentifier currentIdentifier,
			List<IDravivoIdentifier> contextObjects) {
		// The title is set here, while width, height and canCancel are passed as null.
		context.addFeedback(new OpenFormFeedback(getClonedContext(context, currentIdentifier, contextObjects), formName, target,
				currentIdentifier, formTitle, null, null, null));
	}

	@Deprecated
	public void addOpenFormFeedback(IContext context, String formName,
			String formTitle, IFeedback.FormTarget target, boolean canCancel, int width,
			int height) {
		// Passes on to the nine-argument overload with null identifier and context objects, so the
		// clone keeps the caller context's own values.
		addOpenFormFeedback(context, formName, formTitle, target, canCancel,
				width, height, null, null);
	}

	@Deprecated
	public void addOpenFormFeedback(IContext context, String formName,
			IFeedback.FormTarget target, boolean canCancel, int width, int height) {
		// Passes on to the eight-argument overload, which has no title and passes null in the
		// title slot.
		addOpenFormFeedback(context, formName, target, canCancel, width, height, null, null);
	}

	@Deprecated
	public void addOpenFormFeedback(IContext context, String formName,
			IFeedback.FormTarget target, boolean canCancel, int width, int height,
			IDravivoIdentifier currentIdentifier,
			List<IDravivoIdentifier> contextObjects) {
		// Width, height and canCancel are given, and the title is passed as null.
		context.addFeedback(new OpenFormFeedback(getClonedContext(context, currentIdentifier, contextObjects), formName, target,
				currentIdentifier, null, width, height, canCancel));
	}

	@Deprecated
	public void addOpenFormFeedback(IContext context, String formName,
			String formTitle, IFeedback.FormTarget target, boolean canCancel, int width,
			int height, IDravivoIdentifier currentIdentifier,
			List<IDravivoIdentifier> contextObjects) {
		context.addFeedback(new OpenFormFeedback(getClonedContext(context, currentIdentifier, contextObjects), formName, target,
				currentIdentifier, formTitle, width, height, canCancel));
	}

	@Deprecated
	public void addLoginFeedback(IContext context) {
		context.addFeedback(new LoginFeedback());
	}

	public void addLogoutFeedback(IContext context) {
		context.addFeedback(new LogoutFeedback());
	}

	@Deprecated
	public void addCloseCallerFeedback(IContext context) {
		context.addFeedback(new CloseCallerFeedback());
	}
	
	/**
	 * Overrides are applied to the object that createClone returns, and only for arguments that
	 * are not null. For example, with a null identifier and a list of two objects, only the
	 * context objects of the clone are replaced.
	 */
	private Context getClonedContext(IContext context, IDravivoIdentifier currentIdentifier, List<IDravivoIdentifier> contextObjects) {
		Context newContext = (Context) context.createClone();
		if (currentIdentifier != null) {
			newContext.setCurrentIdentifier(currentIdentifier);
		}
		if (contextObjects != null) {
			newContext.setContextObjects(contextObjects);
		}
		return newContext;
	}

}
