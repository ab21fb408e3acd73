/*
 * Snapshot of a nanoflow paused in the debugger, exposed through PausedFlow: it returns the
 * constructor's name, ids, client execution id and scope variables as given, and adds its own
 * debug id.
 */
package com.dravivo.webui.debugger

import java.util.UUID

import com.dravivo.basis.value.DravivoValue
import com.dravivo.modules.debugger.PausedFlow
import com.dravivo.systemwideinterfaces.core.IDravivoObject

class PausedNanoflowImpl(nanoflowName: String, nanoflowId: UUID, activityId: UUID,
                         variables: Map[String, DravivoValue], executionId: String, clientId: UUID) extends PausedFlow {
  /**
   * Generated once per instance, so two snapshots paused at the same activity still get different
   * debug ids.
   */
  private val id = UUID.randomUUID

  override def getNanoflowName: String = nanoflowName

  override def getClientId: UUID = clientId

  override def getClientExecutionId: String = executionId

  override def getVariable(name: String): Option[AnyRef] = variables.get(name)

  override def debugId: UUID = id

  override def objectId: UUID = activityId

  override def flowId: UUID = nanoflowId

  override def flowName: String = nanoflowName

  override def objectName: String = ""

  override def scopeVariables: Map[String, DravivoValue] = variables

  override def getCurrentUserObject: IDravivoObject = null
}
