// Stand-in for the host's debugger module: components hand it their flow debuggers; it records the events they
// push (paused flows, ended debug sessions) and lets its caller (the IDE's side) drive them.
package com.dravivo.modules.debugger

import java.util.UUID
import java.util.concurrent.LinkedBlockingQueue

import scala.collection.concurrent.TrieMap

import com.dravivo.modules.debugger.internal.EventPusher
import com.dravivo.thirdparty.org.json.{JSONArray, JSONObject}

class DebuggerModule {
  private val debuggers = TrieMap.empty[FlowType.Value, FlowDebugger[_ <: PausedFlow]]

  /** The flows the debuggers reported paused, and the debug ids of the stops they reported ended, in order. */
  val pausedFlowEvents = new LinkedBlockingQueue[PausedFlow]()
  val terminatedEvents = new LinkedBlockingQueue[UUID]()

  private val eventPusher = new EventPusher {
    def sendPausedFlowEvent(flow: PausedFlow): Unit = pausedFlowEvents.put(flow)
    def sendTerminateDebugEvent(debugIds: Iterable[UUID]): Unit = debugIds.foreach(id => terminatedEvents.put(id))
  }

  def registerFlowDebugger(debugger: FlowDebugger[_ <: PausedFlow]): Unit = {
    debugger.setEventPusher(eventPusher)
    debuggers.put(debugger.getFlowType(), debugger)
  }

  def debugger(flowType: FlowType.Value): Option[FlowDebugger[_ <: PausedFlow]] = debuggers.get(flowType)

  /** Starts a session with breakpoints given as the IDE sends them; answers the flows that are already paused. */
  def startSession(breakpoints: Seq[JSONObject]): Iterable[PausedFlow] =
    debuggers.values.flatMap(d => d.startSession(breakpoints.flatMap(d.createBreakpointInfo))).toList

  def stopSession(): Unit = debuggers.values.foreach(_.stopSession())

  def addBreakpoint(breakpoint: JSONObject): Unit =
    debuggers.values.foreach(d => d.createBreakpointInfo(breakpoint).foreach(d.addBreakpoint))

  def removeBreakpoint(objectId: UUID): Unit = debuggers.values.foreach(_.removeBreakpoint(objectId))

  def stepOver(debugId: UUID): Unit = owner(debugId).stepOver(debugId)
  def stepInto(debugId: UUID): Unit = owner(debugId).stepInto(debugId)
  def stepOut(debugId: UUID): Unit = owner(debugId).stepOut(debugId)
  def continueFlow(debugId: UUID): Unit = owner(debugId).continueFlow(debugId)

  /** A variable of a paused flow: an object, a list, or one object of a list. */
  def readObject(debugId: UUID, variable: String): Option[JSONObject] = owner(debugId).createDravivoObject(debugId, variable)
  def readList(debugId: UUID, variable: String): Option[JSONArray] = owner(debugId).createList(debugId, variable)
  def readListItem(debugId: UUID, variable: String, index: Int): Option[JSONObject] =
    owner(debugId).createMxObjectFromList(debugId, variable, index)

  private def owner(debugId: UUID): FlowDebugger[_ <: PausedFlow] =
    debuggers.values.find(_.hasDebugSession(debugId)).getOrElse(throw new DebuggerException("No paused flow " + debugId))
}
