/*
 * Runs a WebSocket endpoint for developer tools: each opened session is stored by its id, given a
 * message handler and sent the deployment id. Outgoing instructions become JSON objects with a
 * "type" field plus fields specific to the instruction, sent to one session or to every stored
 * one. Incoming text is parsed as JSON and routed by its "type": client log lines go to loggers
 * for each node, paused-nanoflow messages go to registered callbacks, and debugger variable data
 * is queued in MessageQueue for the session. Connect and disconnect callbacks run as sessions open
 * and are removed.
 */
package com.dravivo.webui.requesthandling

import java.util.Locale
import javax.websocket.{CloseReason, Endpoint, EndpointConfig, MessageHandler, Session}

import com.dravivo.basis.component.LocalComponent
import com.dravivo.logging.{ILogNode, LogLevel}
import com.dravivo.thirdparty.org.json.JSONObject
import com.dravivo.webui.debugger.{Message, MessageQueue, NanoflowBreakpointInfo}

import scala.collection.concurrent.TrieMap
import scala.collection.mutable
import spray.json._
import spray.json.DefaultJsonProtocol._

class DevtoolsEndpoint(component: LocalComponent, deploymentId: String) extends Endpoint {

  /**
   * Set in onOpen as each session's largest text message buffer: 5 * 1024 * 1024 = 5242880 bytes.
   */
  private val MAX_MESSAGE_SIZE = 5 * 1024 * 1024
  private val DEFAULT_CLIENT_LOGGER_NODE_NAME = "Client"

  /**
   * Concurrent map from session id to open session; send looks sessions up here and treats an id
   * with no entry as closed.
   */
  val sessions: mutable.Map[String, Session] = TrieMap[String, Session]()

  @volatile private var registerHandlers = Set[String => Unit]()
  @volatile private var unregisterHandlers = Set[String => Unit]()
  @volatile private var pausedNanoflowMessageHandlers = Set[(String, JsObject) => Unit]()

  /**
   * Loggers cached by client node name, pre-filled with the default "Client" node.
   */
  private val loggerNodes = TrieMap[String, ILogNode]()
  loggerNodes(DEFAULT_CLIENT_LOGGER_NODE_NAME) =
    component.core.getLogger(DEFAULT_CLIENT_LOGGER_NODE_NAME)

  def sendInstruction(sessionId: String, instruction: Instruction): Unit = {
    send(Some(sessionId), instruction)
  }

  def broadcastInstruction(instruction: Instruction): Unit = {
    send(sessions.keys, instruction)
  }

  def onSessionConnected(handler: String => Unit): Unit = {
    registerHandlers += handler
  }

  def onSessionDisconnected(handler: String => Unit): Unit = {
    unregisterHandlers += handler
  }

  def onPausedNanoflowMessageReceived(handler: (String, JsObject) => Unit): Unit = {
    pausedNanoflowMessageHandlers += handler
  }

  /**
   * Builds the JSON once and sends the same compact text to every listed id; an index of None
   * leaves out the "index" key, and a breakpoint gets a "condition" field only when it has one.
   */
  private def send(sessionIds: Iterable[String], instruction: Instruction): Unit = {
    val ops = Map("type" -> instruction.instructionType.toJson)
    val instructionObject = JsObject(ops ++ (instruction match {

      case _: ReloadInstruction =>
        Map.empty
      case _: UpdateStylingInstruction =>
        Map.empty

      case SetDeploymentIdInstruction(deploymentId) =>
        Map("deploymentId" -> deploymentId.toJson)

      case DebuggerStepInstruction(executionId, mode) =>
        Map("executionId" -> executionId.toJson, "mode" -> mode.toJson)

      case GetDebuggerVariableInstruction(executionId, variableName, index) =>
        Map("executionId" -> executionId.toJson, "variableName" -> variableName.toJson) ++
        index.map(i => Map("index" -> i.toJson)).getOrElse(Map.empty)

      case SetBreakpointsInstruction(breakpoints) =>
        Map(
          "breakpoints" -> JsArray(breakpoints.map(b => {
            JsObject(Map("label" -> b.objectId.toString.toJson) ++ b.condition.map("condition" -> _))
          }).toVector)
        )
    }))

    sessionIds.foreach(id => {
      sessions.get(id) match {
        // Synchronizing on the session keeps concurrent sends to it from interleaving on its
        // blocking basic remote.
        case Some(session) => session.synchronized(session.getBasicRemote.sendText(instructionObject.compactPrint))
        // An id missing from the map is cleaned up, which runs the disconnect handlers for it.
        case None          => removeClosedSession(id)
      }
    })
  }

  override def onOpen(session: Session, config: EndpointConfig): Unit = {
    val id = session.getId
    // The session must be stored before the deployment id is sent, since send treats an id absent
    // from the map as closed and removes it.
    sessions.put(id, session)
    registerHandlers.foreach(_(id))
    MessageQueue.addSession(id)
    session.setMaxTextMessageBufferSize(MAX_MESSAGE_SIZE)
    session.addMessageHandler(new DevtoolsMessageHandler(id))
    send(Some(id), SetDeploymentIdInstruction(deploymentId))
  }

  override def onClose(session: Session, closeReason: CloseReason): Unit = {
    removeClosedSession(session.getId)
  }

  /**
   * Nothing checks whether the id was still present, so each call notifies the disconnect handlers
   * again.
   */
  def removeClosedSession(sessionId: String): Unit = {
    sessions.remove(sessionId)
    MessageQueue.removeSession(sessionId)
    unregisterHandlers.foreach(_(sessionId))
  }

  class DevtoolsMessageHandler(sessionId: String) extends MessageHandler.Whole[String] {

    override def onMessage(message: String): Unit = {
      // Text that is not a JSON object throws here; a message with no "type" field is ignored.
      val messageObj = JsonParser(ParserInput(message)).asJsObject
      messageObj.fields.get("type").foreach {
        case JsString("ping") =>
          // ping messages are ignored
          ()
        case JsString("log") =>
          // A missing "node" key throws; a present value that is not a string falls back to
          // "Client".
          val node = messageObj.fields("node") match {
            case JsString(str) => str
            case _             => DEFAULT_CLIENT_LOGGER_NODE_NAME
          }
          // Only "Client" or names starting with "Client_" are logged to their own node; any other
          // name is reported as a warning on the "Client" logger.
          if (node.startsWith("Client_") || node == "Client") {
            // Example: data "info:page loaded" splits into level "info" and body "page loaded",
            // and the level is upper-cased to INFO for the lookup.
            val (level, body) = takeWord(messageObj.fields("data").convertTo[String])
            val logger = getClientLogNode(node)
            logger.log(LogLevel.valueOf(level.toUpperCase(Locale.ROOT)), body)
          } else {
            getClientLogNode("Client").warn(s"""Invalid client log node: "$node"""")
          }
        case JsString("paused_nanoflow") =>
          pausedNanoflowMessageHandlers.foreach(_(sessionId, messageObj))
        case JsString("debugger_variable") =>
          messageObj.fields.get("data") match {
            case Some(obj) =>
              // Queues the compact JSON of data, wrapped in Some, only if MessageQueue has a queue
              // for this session.
              MessageQueue.getQueue(sessionId).map(_.offer(Some(new Message(new JSONObject(obj.compactPrint)))))
            case None => ()
            // no data, nothing to queue
          }
        // Any other type, including a value that is not a string, ends handling with an Error.
        case msgType => throw new Error("Unsupported websocket request type: " + msgType)
      }
    }

    private def takeWord(s: String, sep: Char = ':'): (String, String) = {
      // Splits at the first separator and drops all separators right after it, so "warn::x" gives
      // ("warn", "x") and text without a separator gives (text, "").
      val (word, rest) = s.span(_ != sep)
      (word, rest.dropWhile(_ == sep))
    }

    private def getClientLogNode(node: String): ILogNode = {
      // Creates the logger on first use of a node name and caches it.
      loggerNodes.getOrElseUpdate(node, component.core.getLogger(node))
    }
  }
}
