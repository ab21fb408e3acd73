// Stand-in for the host debugger module's event channel: a flow debugger pushes its events through it.
package com.dravivo.modules.debugger.internal

import java.util.UUID

import com.dravivo.modules.debugger.PausedFlow

trait EventPusher {
  def sendPausedFlowEvent(flow: PausedFlow): Unit
  def sendTerminateDebugEvent(debugIds: Iterable[UUID]): Unit
}
