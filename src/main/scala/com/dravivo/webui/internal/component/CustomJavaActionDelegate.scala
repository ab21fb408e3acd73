/*
 * Declares the feedback calls that app code can make into the web UI, each tied to the context
 * whose client receives the result: text messages, refreshes of objects or of a whole class,
 * opening forms, login, logout and closing the caller. Collections are Java lists, so Java code
 * can pass them directly. Every method returns Unit, and the results reach the client only through
 * whatever implements this trait.
 */
package com.dravivo.webui.internal.component

import java.util

import com.dravivo.systemwideinterfaces.core.{IContext, IDravivoIdentifier, IFeedback}

/**
 * What app code may ask of the web UI: feedback for the client of the context it runs in.
 */
trait CustomJavaActionDelegate {
  def addTextMessageFeedback(context: IContext, messageType: IFeedback.MessageType, message: String, blocking: Boolean): Unit
  def addRefreshObjectFeedback(context: IContext, id: IDravivoIdentifier): Unit
  /**
   * Takes several ids in one call rather than one addRefreshObjectFeedback call per id.
   */
  def addRefreshObjectListFeedback(context: IContext, ids: util.List[IDravivoIdentifier]): Unit
  def addRefreshClass(context: IContext, className: String): Unit
  /**
   * Eight addOpenFormFeedback overloads follow. Each adds to formName and target some of three
   * optional groups: a location string, modal with width and height, and an id with contextIds.
   */
  def addOpenFormFeedback(context: IContext, formName: String, target: IFeedback.FormTarget): Unit
  def addOpenFormFeedback(context: IContext, formName: String, target: IFeedback.FormTarget, id: IDravivoIdentifier,
                          contextIds: util.List[IDravivoIdentifier]): Unit
  def addOpenFormFeedback(context: IContext, formName: String, location: String, target: IFeedback.FormTarget): Unit
  def addOpenFormFeedback(context: IContext, formName: String, location: String, target: IFeedback.FormTarget,
                          id: IDravivoIdentifier, contextIds: util.List[IDravivoIdentifier]): Unit
  def addOpenFormFeedback(context: IContext, formName: String, location: String, target: IFeedback.FormTarget,
                          modal: Boolean, width: Int, height: Int): Unit
  def addOpenFormFeedback(context: IContext, formName: String, target: IFeedback.FormTarget, modal: Boolean, width: Int,
                          height: Int): Unit
  def addOpenFormFeedback(context: IContext, formName: String, target: IFeedback.FormTarget, modal: Boolean, width: Int,
                          height: Int, id: IDravivoIdentifier, contextIds: util.List[IDravivoIdentifier]): Unit
  def addOpenFormFeedback(context: IContext, formName: String, location: String, target: IFeedback.FormTarget,
                          modal: Boolean, width: Int, height: Int, id: IDravivoIdentifier,
                          contextIds: util.List[IDravivoIdentifier]): Unit
  def addLoginFeedback(context: IContext): Unit
  def addLogoutFeedback(context: IContext): Unit
  def addCloseCallerFeedback(context: IContext): Unit
}
