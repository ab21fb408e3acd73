/*
 * Microflow action that reads the objects held in its one input variable, keeps only those in
 * NORMAL state and drops duplicates. If any remain, their ids go to the client as push-to-client
 * feedback on the microflow's context.
 */
package com.dravivo.webui.actions.microflow.offline

import com.dravivo.microflows.MicroflowAction
import com.dravivo.modules.microflowengine.actions.MicroflowAction.getObjectList
import com.dravivo.modules.microflowengine.microflow.{Microflow, Result}
import com.dravivo.shared.util.MiscUtils.AnyValueOps
import com.dravivo.systemwideinterfaces.core.IDravivoObject
import com.dravivo.systemwideinterfaces.core.IDravivoObject.ObjectState
import com.dravivo.webui.actions.ActionUtil.deduplicate
import com.dravivo.webui.feedback.PushToClientFeedback
import com.dravivo.webui.requesthandling.ClientContext

class PushToClientAction(dataVariableName: String) extends MicroflowAction {

  override def name: String = "PushToClient"
  /**
   * The action reads only this scope variable, so it is its sole declared input.
   */
  override def inputVariableNames: Set[String] = Set(dataVariableName)

  override def execute(microflow: Microflow): Result = {
    val objectsIdsToPush = getObjectsToSend(microflow).map(_.getId)

    // With no qualifying objects no feedback is added; the result is empty either way.
    if (objectsIdsToPush.nonEmpty) {
      // Feedback is attached only when the context can be viewed as a ClientContext; otherwise
      // nothing is pushed.
      microflow.getContext.asOptionOf[ClientContext].foreach(_.addFeedback(new PushToClientFeedback(objectsIdsToPush)))
    }

    Result.empty
  }

  /**
   * Objects in any state other than NORMAL are left out before deduplication.
   */
  private def getObjectsToSend(microflow: Microflow): Seq[IDravivoObject]  = {
    val allCommittedObjs = getObjectList(microflow.getScope, dataVariableName)
      .filter(_.getState == ObjectState.NORMAL)

    // only unique objects
    deduplicate(allCommittedObjs)
  }

}
