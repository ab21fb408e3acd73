/*
 * Builds UI feedback objects and queues each on the given IContext through addFeedback; every
 * method creates one feedback, fills it, hands it over and returns nothing. The many
 * addOpenFormFeedback overloads differ in which optional values they supply. Shorter ones forward
 * to longer ones with null for the current identifier and constraints, and the longer ones build
 * the OpenFormFeedback. Title, width, height and the resizable flag reach the constructor as null
 * whenever the caller's overload does not take them.
 */
package com.dravivo.webui

import com.dravivo.systemwideinterfaces.core.IDravivoIdentifier
import com.dravivo.systemwideinterfaces.core.{IContext, IFeedback}
import com.dravivo.systemwideinterfaces.core.IFeedback.FormTarget
import com.dravivo.webui.feedback._

object FeedbackHelper {
    /**
     * Message type, content and blocking flag are all set on the feedback before it is handed to
     * the context.
     */
    def addTextMessageFeedback(context: IContext, messageType: IFeedback.MessageType, message: String, blocking: Boolean) {
        val textMessageFeedback = new TextMessageFeedback(context)
        textMessageFeedback.setMessageType(messageType)
        textMessageFeedback.setMessageContent(message)
        textMessageFeedback.setBlocking(blocking)
        context.addFeedback(textMessageFeedback)
    }

    def addRefreshObjectFeedback(context: IContext, id: IDravivoIdentifier) {
        // The identifier travels as a decimal string of its Long value, e.g. an id whose toLong is
        // 42 is sent as "42".
        val refreshObjectFeedback = new RefreshObjectFeedback(context, id.toLong.toString)
        context.addFeedback(refreshObjectFeedback)
    }

    def addRefreshObjectListFeedback(context: IContext, ids: java.util.List[IDravivoIdentifier]) {
        val refreshObjectListFeedback = new RefreshObjectListFeedback(context)
        // Unlike the single-object refresh above, the identifiers are passed as IDravivoIdentifier
        // objects without conversion to strings.
        refreshObjectListFeedback.setObjectGuidList(ids)
        context.addFeedback(refreshObjectListFeedback)
    }

    def addRefreshClass(context: IContext, objectClass: String) {
        val refreshClassFeedback = new RefreshClassFeedback(context)
        refreshClassFeedback.setObjectClass(objectClass)
        context.addFeedback(refreshClassFeedback)
    }

    def addOpenFormFeedback(context: IContext, formName: String, target: FormTarget) {
        // Forwards with null current identifier and constraints.
        addOpenFormFeedback(context, formName, target, null, null)
    }

    def addOpenFormFeedback(context: IContext, formName: String, target: FormTarget, currentIdentifier: IDravivoIdentifier, constraints: java.util.List[IDravivoIdentifier]) {
        // Title, width, height and the resizable flag are all passed as null here.
        val openFormFeedback = new OpenFormFeedback(context, formName, target, currentIdentifier, null, null, null, null)
        context.addFeedback(openFormFeedback)
    }

    def addOpenFormFeedback(context: IContext, formName: String, title: String, target: FormTarget) {
        // Forwards with null current identifier and constraints, keeping the title.
        addOpenFormFeedback(context, formName, title, target, null, null)
    }

    def addOpenFormFeedback(context: IContext, formName: String, title: String, target: FormTarget, currentIdentifier: IDravivoIdentifier, constraints: java.util.List[IDravivoIdentifier]) {
        // The title is the only optional value set; width, height and the resizable flag stay
        // null.
        val openFormFeedback = new OpenFormFeedback(context, formName, target, currentIdentifier, title, null, null, null)
        context.addFeedback(openFormFeedback)
    }

    def addOpenFormFeedback(context: IContext, formName: String, title: String, target: FormTarget, isResizable: Boolean, width: Int, height: Int) {
        // Forwards with null current identifier and constraints, keeping title and size.
        addOpenFormFeedback(context, formName, title, target, isResizable, width, height, null, null)
    }

    def addOpenFormFeedback(context: IContext, formName: String, target: FormTarget, isResizable: Boolean, width: Int, height: Int) {
        // Forwards with null current identifier and constraints.
        addOpenFormFeedback(context, formName, target, isResizable, width, height, null, null)
    }

    def addOpenFormFeedback(context: IContext, formName: String, target: FormTarget, isResizable: Boolean, width: Int, height: Int, currentIdentifier: IDravivoIdentifier, constraints: java.util.List[IDravivoIdentifier]) {
        // Size and resizable flag are set but the title slot is null, which separates this from
        // the titled overload below.
        val openFormFeedback = new OpenFormFeedback(context, formName, target, currentIdentifier, null, width, height, isResizable)
        context.addFeedback(openFormFeedback)
    }

    def addOpenFormFeedback(context: IContext, formName: String, title: String, target: FormTarget, isResizable: Boolean, width: Int, height: Int, currentIdentifier: IDravivoIdentifier, constraints: java.util.List[IDravivoIdentifier]) {
        val openFormFeedback = new OpenFormFeedback(context, formName, target, currentIdentifier, title, width, height, isResizable)
        context.addFeedback(openFormFeedback)
    }

    def addLoginFeedback(context: IContext) {
        val loginFeedback = new LoginFeedback(context)
        context.addFeedback(loginFeedback)
    }

    def addLogoutFeedback(context: IContext) {
        val logoutFeedback = new LogoutFeedback(context)
        context.addFeedback(logoutFeedback)
    }

    /**
     * Like the login and logout feedbacks, this one carries nothing but the context.
     */
    def addCloseCallerFeedback(context: IContext) {
        val closeCallerFeedback = new CloseCallerFeedback(context)
        context.addFeedback(closeCallerFeedback)
    }
}
