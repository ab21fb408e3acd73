/*
 * Turns calls from custom Java actions into client feedback objects (messages, refreshes, form
 * openings, login, logout and closing the caller) queued on the request's context. Each method
 * acts only when the context is a ClientContext and otherwise does nothing, raising no error. The
 * shorter addOpenFormFeedback overloads pass null for the missing id and context objects, or for
 * the location, to fuller ones. The full forms build the form's context through getClonedContext,
 * which works on a clone rather than on the caller's context.
 */
package com.dravivo.webui.internal;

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
import com.dravivo.webui.requesthandling.ClientContext;

import java.util.List;

import org.osgi.service.component.annotations.Component;

import scala.collection.JavaConverters;

/**
 * Registered as an OSGi declarative services component, so the framework provides it as the
 * implementation of the delegate interface.
 */
@Component
public class CustomJavaActionDelegateImpl implements CustomJavaActionDelegate{

	@Deprecated
	@Override
    public void addTextMessageFeedback(IContext context, IFeedback.MessageType type, String message, boolean blocking){
    	// A context of any other type drops the message silently: no feedback is queued and
    	// nothing is thrown.
    	if( context instanceof ClientContext ){
    		TextMessageFeedback tmf = new TextMessageFeedback();
			tmf.setMessageType(type);
			tmf.setMessageContent(message);
			tmf.setBlocking(blocking);
    		((ClientContext) context).addFeedback(tmf);
    	}
    }
	
	@Deprecated
	@Override
	public void addRefreshObjectFeedback(IContext context, IDravivoIdentifier id){
		if( context instanceof ClientContext ){
			RefreshObjectFeedback rof = new RefreshObjectFeedback(id);
			((ClientContext)context).addFeedback(rof);
		}
	}

	@Deprecated
	@Override
	public void addRefreshObjectListFeedback(IContext context,List<IDravivoIdentifier> ids){
		if( context instanceof ClientContext ){
			// The Java list is wrapped as a Scala buffer and converted to an immutable Scala List,
			// which is what the feedback constructor takes.
			RefreshObjectListFeedback rolf = new RefreshObjectListFeedback(JavaConverters.asScalaBufferConverter(ids).asScala().toList());
			((ClientContext)context).addFeedback(rolf);
		}
	}

	@Deprecated
	@Override
    public void addRefreshClass(IContext context,String className){
		if( context instanceof ClientContext ){
			RefreshClassFeedback rcf = new RefreshClassFeedback();
			rcf.setObjectClass(className);
			((ClientContext)context).addFeedback(rcf);
		}
	}
	
	@Deprecated
	@Override
	public void addOpenFormFeedback(IContext context, String formName, IFeedback.FormTarget target)  {
		// Passes null id and context objects, so the clone keeps whatever identifier and context
		// objects it already holds from the caller's context.
		addOpenFormFeedback(context, formName, target, null, null);
	}
	
	@Deprecated
	@Override
	public void addOpenFormFeedback(IContext context, String formName, IFeedback.FormTarget target, IDravivoIdentifier id, List<IDravivoIdentifier> contextIds)  {
		if( context instanceof ClientContext ){
			// The feedback gets a clone of the context (cast to Context, so a ClientContext that is
			// not a Context fails here with a ClassCastException) holding the id and the context
			// objects. Location, size and modality are passed as null.
			OpenFormFeedback offb = new OpenFormFeedback(getClonedContext(context, id, contextIds), formName, target,id, null, null, null, null);
			((ClientContext)context).addFeedback(offb);
		}
	}
	
	@Deprecated
	@Override
	public void addOpenFormFeedback(IContext context, String formName, String location, IFeedback.FormTarget target)  {
		addOpenFormFeedback(context, formName, location, target, null, null);
	}
	
	@Deprecated
	@Override
	public void addOpenFormFeedback(IContext context, String formName, String location, IFeedback.FormTarget target, IDravivoIdentifier id, List<IDravivoIdentifier> contextIds)  {
		if( context instanceof ClientContext ){
			// Same as the location-less full form but passes the location; width, height and
			// modality are still null.
			OpenFormFeedback offb = new OpenFormFeedback(getClonedContext(context, id, contextIds), formName, target,id, location, null, null, null);
			((ClientContext)context).addFeedback(offb);
		}
	}
	
	@Deprecated
	@Override
	public void addOpenFormFeedback(IContext context, String formName, String location, IFeedback.FormTarget target, boolean modal, int width, int height)  {
		addOpenFormFeedback(context, formName, location, target, modal, width, height, null, null);
	}
	
	@Deprecated
	@Override
	public void addOpenFormFeedback(IContext context, String formName, IFeedback.FormTarget target, boolean modal, int width, int height)  {
		// This overload has no location, so the full form it calls passes null for the location.
		addOpenFormFeedback(context, formName, target, modal, width, height, null, null);
	}
	
	@Deprecated
	@Override
	public void addOpenFormFeedback(IContext context, String formName, IFeedback.FormTarget target, boolean modal, int width, int height, IDravivoIdentifier id, List<IDravivoIdentifier> contextIds)  {
		if( context instanceof ClientContext ){
			// Width, height and modal are boxed here, in contrast to the overloads above that pass
			// null for them.
			OpenFormFeedback offb = new OpenFormFeedback(getClonedContext(context, id, contextIds), formName, target, id, null, width, height, modal);
			((ClientContext)context).addFeedback(offb);
		}
	}
	
	@Deprecated
	@Override
	public void addOpenFormFeedback(IContext context, String formName, String location, IFeedback.FormTarget target, boolean modal, int width, int height, IDravivoIdentifier id, List<IDravivoIdentifier> contextIds)  {
		if( context instanceof ClientContext ){
			OpenFormFeedback offb = new OpenFormFeedback(getClonedContext(context, id, contextIds), formName, target, id, location, width, height, modal);
			((ClientContext)context).addFeedback(offb);
		}
	}

	@Deprecated
	@Override
	public void addLoginFeedback(IContext context) {
		if( context instanceof ClientContext ){
			((ClientContext)context).addFeedback(new LoginFeedback());
		}
	}
	
	/**
	 * Unlike its siblings this method is not marked deprecated; it queues a LogoutFeedback in the
	 * same way.
	 */
	@Override
	public void addLogoutFeedback(IContext context) {
		
		if( context instanceof ClientContext ){
			((ClientContext)context).addFeedback(new LogoutFeedback());
		}

	}
	
	@Deprecated
	@Override
	public void addCloseCallerFeedback(IContext context) {
		if( context instanceof ClientContext ){
			((ClientContext)context).addFeedback(new CloseCallerFeedback());
		}
	}
	
	/**
	 * Clones the context so that setting the form's identifier and context objects leaves the
	 * caller's context unchanged; the cast requires createClone to return a Context. A null id or
	 * null list leaves the clone's own value in place; passing an id with null contextIds, for
	 * example, sets only the current identifier.
	 */
	private Context getClonedContext(IContext context, IDravivoIdentifier id, List<IDravivoIdentifier> contextIds){
		Context newContext = (Context)context.createClone();
		if(id != null) {
			newContext.setCurrentIdentifier(id);
		}
		if(contextIds != null) {
			newContext.setContextObjects(contextIds);
		}
		return newContext;
	}
}
