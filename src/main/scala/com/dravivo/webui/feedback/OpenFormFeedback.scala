package com.dravivo.webui.feedback

import java.util

import com.dravivo.basis.action.Context
import com.dravivo.systemwideinterfaces.core.{IContext, IDravivoIdentifier, IFeedback}

/**
 * Tells the client to open a page (form) where the target says, on the object with this id when there is one;
 * location (the title), width, height and modal are sent only when given. The context (a clone) holds the
 * context objects and the current object that the client opens the page with.
 */
class OpenFormFeedback(context: Context, formName: String, target: IFeedback.FormTarget, id: IDravivoIdentifier,
                       location: String, width: Integer, height: Integer, modal: java.lang.Boolean) extends Feedback {
  feedbackType = IFeedback.Type.OPEN_FORM
  targetType = IFeedback.TargetType.FORM
  params.put("FormPath", formName)
  params.put("FormTarget", target.toString.toLowerCase)
  Option(id).foreach(i => params.put("ObjectId", i.toLong.toString))
  Option(location).foreach(params.put("Location", _))
  Option(width).foreach(params.put("Width", _))
  Option(height).foreach(params.put("Height", _))
  Option(modal).foreach(params.put("Modal", _))

  override def getContext: IContext = context

  override def getObjectIdsToSendBack: util.Collection[IDravivoIdentifier] =
    Option(id).map(util.Collections.singletonList[IDravivoIdentifier]).getOrElse(util.Collections.emptyList())
}
