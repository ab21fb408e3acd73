package com.dravivo.webui.debugger

import java.util.UUID

import com.dravivo.modules.debugger.PausedFlow
import com.dravivo.thirdparty.org.json.JSONObject

/**
 * A nanoflow paused in the client of one dev-tools session; steps and variable requests go to that session under
 * the client's execution id.
 */
class PausedNanoflowImpl(nanoflowId: UUID, nanoflowName: String, activityId: UUID, executionId: String,
                         sessionId: String, variables: JSONObject) extends PausedFlow {
  /**
   * Random on each construction, so every pause gets its own debug id.
   */
  override val debugId: UUID = UUID.randomUUID

  override def flowId: UUID = nanoflowId

  override def flowName: String = nanoflowName

  override def objectId: UUID = activityId

  def getExecutionId: String = executionId

  def getSessionId: String = sessionId
}
