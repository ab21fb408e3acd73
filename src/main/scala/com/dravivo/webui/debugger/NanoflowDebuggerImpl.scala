/*
 * Debugs nanoflows that run in client sessions: it keeps a set of nanoflow breakpoints and a map
 * of paused flows, and reaches clients only through the injected sendInstruction and
 * broadcastInstruction functions. Every breakpoint change is broadcast as the full list, and a
 * newly connected session gets the current list through handleNewSession. When a client reports a
 * pause, handlePausedNanoflow resolves the flow in the project model, records it under its debugId
 * and notifies the event pusher, which must be set through setEventPusher before pauses or
 * disconnects arrive. Step commands drop the paused entry and send a step instruction, while
 * variable reads send a request and block on the session's message queue for the reply.
 */
package com.dravivo.webui.debugger

import java.util.UUID

import com.dravivo.core.internal.ICore
import com.dravivo.logging.ILogNode
import com.dravivo.model.microflows.ModelNanoflow
import com.dravivo.model.projects.ModelProject
import com.dravivo.modules.debugger.internal.EventPusher
import com.dravivo.modules.debugger._
import com.dravivo.systemwideinterfaces.core.IContext
import com.dravivo.thirdparty.org.json.{JSONArray, JSONObject}
import com.dravivo.webui.logging.ClientLogsConstants.NanoflowDebugger
import com.dravivo.webui.requesthandling._
import spray.json.DefaultJsonProtocol._
import spray.json._

import scala.collection.concurrent
import scala.concurrent.Future
import scala.jdk.CollectionConverters._
import scala.util.{Failure, Success, Try}

class NanoflowDebuggerImpl(core: ICore, project: ModelProject, sendInstruction: (String, Instruction)=> Unit, broadcastInstruction: Instruction => Unit) extends FlowDebugger[PausedNanoflowImpl] {
  /**
   * Holds only nanoflow breakpoints; each mutating method follows a change with a broadcast of the
   * whole list, so clients receive a replacement set rather than a diff.
   */
  private val breakpoints: scala.collection.mutable.Set[NanoflowBreakpointInfo] = scala.collection.mutable.Set.empty

  /**
   * Keyed by each paused flow's debugId; entries leave when a step or continue is sent for them or
   * when their client session disconnects.
   */
  private val pausedNanoflows: concurrent.Map[UUID, PausedNanoflowImpl] = new java.util.concurrent.ConcurrentHashMap[UUID, PausedNanoflowImpl].asScala
  private val logger: ILogNode = core.getLogger(NanoflowDebugger)
  /**
   * Null until setEventPusher runs; handlePausedNanoflow and handleDisconnectedSession dereference
   * it.
   */
  private var eventPusher: EventPusher = _

  override def setEventPusher(handler: EventPusher): Unit = this.eventPusher = handler

  /**
   * Replaces the previous breakpoints instead of merging, silently drops non-nanoflow breakpoints,
   * and returns the flows that were already paused.
   */
  override def startSession(newBreakpoints: Iterable[BreakpointInfo]) : Iterable[PausedNanoflowImpl] = {
    this.breakpoints.clear()
    newBreakpoints.collect { case bp: NanoflowBreakpointInfo => bp }.foreach { bp =>
      this.breakpoints.add(bp)
    }
    broadcastBreakpoints()
    pausedFlows
  }

  override def stopSession(): Unit = {
    breakpoints.clear()
    broadcastBreakpoints()
    // continueFlow removes each entry while its values are iterated; the ConcurrentHashMap backing
    // tolerates removal during iteration.
    pausedNanoflows.values.foreach(n => continueFlow(n.debugId))
  }

  /**
   * A null or non-nanoflow breakpoint is ignored, and then no broadcast happens.
   */
  override def addBreakpoint(breakpointInfo: BreakpointInfo): Unit = Option(breakpointInfo) collect {
    case bp: NanoflowBreakpointInfo => bp
  } foreach { bp =>
    breakpoints += bp
    broadcastBreakpoints()
  }

  /**
   * Removes only the first breakpoint with this objectId; if none matches, nothing is broadcast.
   */
  override def removeBreakpoint(objectId: UUID): Unit = breakpoints.find(bp => bp.objectId.equals(objectId)) foreach { bp =>
    breakpoints -= bp
    broadcastBreakpoints()
  }
  override def pausedFlows: Iterable[PausedNanoflowImpl] = pausedNanoflows.values

  override def getNumberOfPausedFlows: Int = pausedNanoflows.size

  override def hasDebugSession(debugId: UUID): Boolean = pausedNanoflows.contains(debugId)

  override def stepOver(debugId: UUID): Unit = sendDebuggerStepMessage(debugId, DebuggerConstants.STEP_OVER)

  override def stepInto(debugId: UUID): Unit = sendDebuggerStepMessage(debugId, DebuggerConstants.STEP_INTO)

  override def stepOut(debugId: UUID): Unit = sendDebuggerStepMessage(debugId, DebuggerConstants.STEP_OUT)

  override def continueFlow(debugId: UUID): Unit = sendDebuggerStepMessage(debugId, DebuggerConstants.CONTINUE)

  override def log(action: ILogNode => Unit): Unit = action(logger)

  /**
   * Asks for the whole variable and keeps only its objects array; yields None when no reply
   * arrives.
   */
  override def createList(debugId: UUID, variableName: String): Option[JSONArray] = {
    val pausedNanoflow = getPausedNanoflow(debugId)
    requestFromClient(pausedNanoflow, GetDebuggerVariableInstruction(pausedNanoflow.getExecutionId, variableName, None)) map {
      o => o.getJSONArray(DebuggerConstants.OBJECTS)
    }
  }

  override def createDravivoObject(debugId: UUID, variableName: String): Option[JSONObject] = {
    val pausedNanoflow = getPausedNanoflow(debugId)
    requestFromClient(pausedNanoflow, GetDebuggerVariableInstruction(pausedNanoflow.getExecutionId, variableName, None))
  }

  /**
   * Some(index) asks the client for a single element of the list variable.
   */
  override def createMxObjectFromList(debugId: UUID, variableName: String, index: Integer): Option[JSONObject] = {
    val pausedNanoflow = getPausedNanoflow(debugId)
    requestFromClient(pausedNanoflow, GetDebuggerVariableInstruction(pausedNanoflow.getExecutionId, variableName, Some(index)))
  }

  override def getFlowType(): FlowType.Value = FlowType.Nanoflow

  override def createBreakpointInfo(jsonObject: JSONObject): Option[BreakpointInfo] = {
    // The nanoflow name only gates the parse and its value is discarded, so a missing name gives
    // None. A missing objectId becomes an empty string, which fails UUID parsing and throws
    // DebuggerException. An empty condition object becomes None.
    Option(jsonObject.optString(DebuggerConstants.NANOFLOW_NAME, null)).
      map(_ => jsonObject.optString(DebuggerConstants.OBJECT_ID)).map {
      objectIdStr =>
        Try(UUID.fromString(objectIdStr)) match {
          case Success(objectId) =>
            new NanoflowBreakpointInfo(objectId,
              Option(jsonObject.optJSONObject(DebuggerConstants.CONDITION)).map(_.toString.parseJson.asJsObject).filter(_.fields.nonEmpty))
          case Failure(e) => throw new DebuggerException("Invalid breakpoint:" + e.getMessage)
        }
  }
  }

  override def execute(context: IContext, flowName: String): Future[DebuggerExecutionResult] = {
    //Intentionally not supported
    throw new UnsupportedOperationException
  }

  /**
   * Only the new session receives the breakpoints; the others already got them by broadcast.
   */
  def handleNewSession(sessionId: String): Unit = sendBreakpoints(sessionId)

  def handleDisconnectedSession(sessionId: String): Unit = {
    // collect both removes the session's paused flows and gathers their debugIds, so the terminate
    // event lists exactly the flows removed here.
    val sessionsToRemove = pausedNanoflows.collect {
      case (id, pausedNf) if pausedNf.getSessionId == sessionId =>
        pausedNanoflows.remove(id)
        pausedNf.debugId
    }

    if (sessionsToRemove.nonEmpty) {
      eventPusher.sendTerminateDebugEvent(sessionsToRemove)
    }
  }

  /**
   * Non-object data is ignored; a missing field makes fields(name) throw, so nothing is recorded.
   */
  def handlePausedNanoflow(sessionId: String, debuggerMessage: JsObject): Unit = {
    debuggerMessage.fields.get(DebuggerConstants.DATA) foreach {
      case jsData: JsObject =>
        val params = (name: String) => jsData.fields(name).convertTo[String]
        val nanoflowName = params(DebuggerConstants.NANOFLOW)
        val variables = jsData.fields(DebuggerConstants.VARIABLES)

        // Splits at the first dot only, e.g. "MyModule.Sub.Flow" gives module "MyModule" and
        // document "Sub.Flow".
        nanoflowName.split("\\.", 2) match {
          case Array(moduleName, documentName) =>
            // collectFirst stops at the first module with a matching name; if that module has no
            // such nanoflow, flatten yields None.
            val nanoflowOption = project.modules().collectFirst {
              case module if module.name().equals(moduleName) =>
                module.allDocuments.collectFirst {
                  case x: ModelNanoflow if x.name().equals(documentName) =>
                    x.id()
                }
            }.flatten

            nanoflowOption match {
              case Some(nanoflowId) =>
                // The variables are serialized again as compact text so that org.json can parse
                // them into a JSONObject.
                val pausedNanoflow = new PausedNanoflowImpl(nanoflowId, nanoflowName, UUID.fromString(params(DebuggerConstants.NANOFLOW_OBJECT_ID)), params(DebuggerConstants.EXECUTION_ID), sessionId, new JSONObject(variables.compactPrint))
                pausedNanoflows.put(pausedNanoflow.debugId, pausedNanoflow)
                eventPusher.sendPausedFlowEvent(pausedNanoflow)
              case None =>
                logger.error(s"Can't debug nanoflow with name'$nanoflowName', because it is not found in the model")
                // A flow missing from the model is told to continue, so the client does not stay
                // paused with nothing recorded server-side.
                sendInstruction(sessionId, new DebuggerStepInstruction(params(DebuggerConstants.EXECUTION_ID), DebuggerConstants.CONTINUE))
            }

        }
    }

  }

  /**
   * Blocks on the session's queue until a reply arrives or the session ends. Yields None when no queue exists for
   * the session, or when it ended.
   */
  private def requestFromClient(pausedNanoflow: PausedNanoflowImpl, instruction: Instruction): Option[JSONObject] = {
    // The instruction is sent before take, so the reply can only come after it; take blocks this
    // thread until a reply comes or the session ends.
    sendInstruction(pausedNanoflow.getSessionId, instruction)
    for {
      queue <- MessageQueue.getQueue(pausedNanoflow.getSessionId)
      entry <- queue.take()
    } yield entry.msg
  }

  /**
   * Throws DebuggerException for an unknown debugId, so step commands and variable reads fail on
   * flows already resumed.
   */
  private def getPausedNanoflow(debugId: UUID): PausedNanoflowImpl = {
    pausedNanoflows.get(debugId) match {
      case None => throw new DebuggerException("Could not find nanoflow in debug with id: " + debugId)
      case Some(pausedNanoflow) => pausedNanoflow
    }
  }

  private def sendBreakpoints(sessionId: String): Unit = {
    sendInstruction(sessionId, SetBreakpointsInstruction(breakpoints.toList))
  }

  private def broadcastBreakpoints(): Unit = {
    broadcastInstruction(SetBreakpointsInstruction(breakpoints.toList))
  }

  /**
    * Send message to client that it should step over/into/out etc.
    */
  private def sendDebuggerStepMessage(debugId: UUID, mode: String): Unit = {
    val pausedNanoflow = getPausedNanoflow(debugId)
    // Removed before the step is sent, so hasDebugSession turns false and a repeat command on this
    // debugId throws.
    pausedNanoflows.remove(debugId)
    sendInstruction(pausedNanoflow.getSessionId,  DebuggerStepInstruction(pausedNanoflow.getExecutionId, mode))
  }
}
