// Stand-in for the host's debugger module API: the flow debugger a component hands to the module, and the
// breakpoints and paused flows the module passes back and forth.
package com.dravivo.modules.debugger

import java.util.UUID

import scala.concurrent.Future

import com.dravivo.logging.ILogNode
import com.dravivo.modules.debugger.internal.EventPusher
import com.dravivo.systemwideinterfaces.core.IContext
import com.dravivo.thirdparty.org.json.{JSONArray, JSONObject}

object FlowType extends Enumeration {
  val Microflow, Nanoflow = Value
}

/** A breakpoint as the flow debugger of its flow type understands it. */
trait BreakpointInfo

/** A flow that stopped at a breakpoint or step: `debugId` names this stop; `objectId` is the flow element. */
trait PausedFlow {
  def debugId: UUID
  def flowId: UUID
  def flowName: String
  def objectId: UUID
}

class DebuggerException(message: String) extends RuntimeException(message)

class DebuggerExecutionResult

trait FlowDebugger[P <: PausedFlow] {
  def setEventPusher(handler: EventPusher): Unit
  def startSession(breakpoints: Iterable[BreakpointInfo]): Iterable[P]
  def stopSession(): Unit
  def addBreakpoint(breakpointInfo: BreakpointInfo): Unit
  def removeBreakpoint(objectId: UUID): Unit
  def pausedFlows: Iterable[P]
  def getNumberOfPausedFlows: Int
  def hasDebugSession(debugId: UUID): Boolean
  def stepOver(debugId: UUID): Unit
  def stepInto(debugId: UUID): Unit
  def stepOut(debugId: UUID): Unit
  def continueFlow(debugId: UUID): Unit
  def log(action: ILogNode => Unit): Unit
  def createList(debugId: UUID, variableName: String): Option[JSONArray]
  def createDravivoObject(debugId: UUID, variableName: String): Option[JSONObject]
  def createMxObjectFromList(debugId: UUID, variableName: String, index: Integer): Option[JSONObject]
  def getFlowType(): FlowType.Value
  def createBreakpointInfo(jsonObject: JSONObject): Option[BreakpointInfo]
  def execute(context: IContext, flowName: String): Future[DebuggerExecutionResult]
}
