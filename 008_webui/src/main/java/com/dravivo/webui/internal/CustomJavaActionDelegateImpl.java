/*
 * Builds UI feedback objects for custom Java actions and attaches them to the context of the
 * calling action. Almost every method works on a clone of the given context, configures one
 * feedback type on it, and hands the feedback back through context.addFeedback. The open-form
 * overloads all end in one of three OpenFormFeedback constructor calls, and each of those calls
 * gets its context from getClonedContext. Every method casts the IContext to the concrete Context,
 * so passing any other implementation fails with a ClassCastException.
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

@Component
public class CustomJavaActionDelegateImpl implements CustomJavaActionDelegate{
		
		@Override
		@Deprecated
		public void addTextMessageFeedback(IContext context, IFeedback.MessageType type, String text, boolean blocking) {
			// Each feedback gets its own clone of the context rather than the live context it is
			// then added to.
			TextMessageFeedback fb = new TextMessageFeedback(((Context) context).clone());
			fb.setMessageType(type);
			fb.setMessageContent(text);
			fb.setBlocking(blocking);
			context.addFeedback(fb);
		}

		@Override
		@Deprecated
		public void addRefreshObjectFeedback(IContext context, IDravivoIdentifier objectId) {
			RefreshObjectFeedback fb = new RefreshObjectFeedback(((Context) context).clone());
			// The identifier is sent as the decimal string of its long value, so an identifier
			// whose toLong() is 42 becomes "42".
			fb.setObjectGuid(String.valueOf(objectId.toLong()));
			context.addFeedback(fb);
		}
		
		@Override
		@Deprecated 
		public void addRefreshObjectListFeedback(IContext context, List<IDravivoIdentifier> objectIdList) {
			RefreshObjectListFeedback fb = new RefreshObjectListFeedback(((Context) context).clone());
			// The list is handed over as given, unlike the single-object variant, which converts
			// its identifier to a string.
			fb.setObjectGuidList(objectIdList);
			context.addFeedback(fb);
		}
		
		@Override
		@Deprecated
		public void addRefreshClass(IContext context, String objectClass) {
			RefreshClassFeedback fb = new RefreshClassFeedback(((Context) context).clone());
			fb.setObjectClass(objectClass);
			context.addFeedback(fb);
		}
		
		@Override
		@Deprecated
		public void addOpenFormFeedback(IContext context, String formName, IFeedback.FormTarget target) {
			// Passing null for both contextId and contextList makes getClonedContext leave the
			// clone's current identifier and context objects as they were.
			this.addOpenFormFeedback(context, formName, target, null, null);
		}
		
		@Override
		@Deprecated
		public void addOpenFormFeedback(IContext context, String formName, IFeedback.FormTarget target, IDravivoIdentifier contextId, List<IDravivoIdentifier> contextList) {
			// Without a link, formName takes the constructor's second argument and the fifth is
			// null; width, height and modal are passed as null, so those parameters must be
			// reference types.
			context.addFeedback(new OpenFormFeedback(getClonedContext(context, contextId, contextList), formName, target, contextId, null, null, null, null));
		}
		
		@Override
		@Deprecated
		public void addOpenFormFeedback(IContext context, String link, String formName, IFeedback.FormTarget target) {
			this.addOpenFormFeedback(context, link, formName, target, null, null);
		}
		
		@Override
		@Deprecated
		public void addOpenFormFeedback(IContext context, String link, String formName, IFeedback.FormTarget target, IDravivoIdentifier contextId, List<IDravivoIdentifier> contextList) {
			// With a link, the link takes the second argument and formName moves to the fifth, the
			// reverse of the link-less overload.
			context.addFeedback(new OpenFormFeedback(getClonedContext(context, contextId, contextList), link, target, contextId, formName, null, null, null));
		}
		
		@Override
		@Deprecated
		public void addOpenFormFeedback(IContext context, String link, String formName, IFeedback.FormTarget target, boolean isModal, int width, int height) {
			this.addOpenFormFeedback(context, link, formName, target, isModal, width, height, null, null);
		}
		
		@Override
		@Deprecated
		public void addOpenFormFeedback(IContext context, String formName, IFeedback.FormTarget target, boolean isModal, int width, int height) {
			this.addOpenFormFeedback(context, formName, target, isModal, width, height, null, null);
		}

		@Override
		@Deprecated
		public void addOpenFormFeedback(IContext context, String formName, IFeedback.FormTarget target, boolean isModal, int width, int height, IDravivoIdentifier contextId, List<IDravivoIdentifier> contextList) {
			// The int width, the int height and the boolean isModal are autoboxed here; for
			// example, width 800 and height 600 reach the constructor as Integer values.
			context.addFeedback(new OpenFormFeedback(getClonedContext(context, contextId, contextList), formName, target, contextId, null, width, height, isModal));
		}

		@Override
		@Deprecated
		public void addOpenFormFeedback(IContext context, String link, String formName, IFeedback.FormTarget target, boolean isModal, int width, int height, IDravivoIdentifier contextId, List<IDravivoIdentifier> contextList) {
			context.addFeedback(new OpenFormFeedback(getClonedContext(context, contextId, contextList), link, target, contextId, formName, width, height, isModal));
		}

		@Override
		@Deprecated
		public void addLoginFeedback(IContext context){
			// Login and logout feedback receive the original context rather than a clone, unlike
			// every other method here.
			context.addFeedback(new LoginFeedback((Context) context));
		}
		
		@Override
		public void addLogoutFeedback(IContext context){
			context.addFeedback(new LogoutFeedback((Context) context));
		}
		
		@Override
		@Deprecated
		public void addCloseCallerFeedback(IContext context) {
			context.addFeedback(new CloseCallerFeedback(((Context) context).clone()));
		}
		
		/**
		 * Clones through the interface's createClone instead of Context.clone, then overrides only
		 * the values that were supplied.
		 */
		private Context getClonedContext(IContext context, IDravivoIdentifier contextId, List<IDravivoIdentifier> contextList){
			IContext clone = context.createClone();
			
			// A null contextId or contextList keeps whatever the clone carries from the source
			// context.
			if(contextId != null) clone.setCurrentIdentifier(contextId);
			if(contextList != null) clone.setContextObjects(contextList);
			
			// The cast succeeds only if createClone returns a Context.
			return (Context)clone;
		}
	}
