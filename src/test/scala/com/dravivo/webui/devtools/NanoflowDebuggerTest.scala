/*
 * Drives the debugger module against a dev-tools client that plays the browser's part. Breakpoints
 * added on the module are pushed to the client, and a paused_nanoflow message from the client
 * becomes a PausedFlow event on the module. The module's variable reads, steps and continues go
 * back to the client as messages keyed by the client's execution id. Reads block until the client
 * replies, so they run in Futures while the test answers on its own thread. Closing the socket
 * must end open debug sessions and release waiting reads, and pauses of nanoflows absent from the
 * model are continued at once.
 */
package com.dravivo.webui.devtools

import java.util.UUID
import java.util.concurrent.TimeUnit

import scala.concurrent.{Await, Future}
import scala.concurrent.ExecutionContext.Implicits.global
import scala.concurrent.duration._

import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test
import spray.json._

import com.dravivo.modules.debugger.PausedFlow
import com.dravivo.thirdparty.org.json.JSONObject

class NanoflowDebuggerTest {
  /**
   * Taken from the shared development launcher, so its event queues may hold events from earlier
   * tests.
   */
  private val module = DevtoolsClient.launcher.runtime.getDebuggerModule
  /**
   * The flow id the module must report for MyFirstModule.ACT_Debug.
   */
  private val nanoflowId = UUID.fromString("6f1c2a4e-8b3d-4c5e-9a7f-1d2e3f4a5b6c")
  /**
   * Random per test instance and used both as the breakpoint's object id and as the paused
   * activity, so they match.
   */
  private val activity = UUID.randomUUID()

  private def pause(client: DevtoolsClient, nanoflow: String, executionId: String): Unit =
    client.send(JsObject("type" -> JsString("paused_nanoflow"), "data" -> JsObject("nanoflow" -> JsString(nanoflow),
      "nanoflowObjectId" -> JsString(activity.toString), "executionId" -> JsString(executionId), "variables" -> JsObject.empty)))

  /**
   * Waits up to 5 seconds; if no pause event arrives, Option.get throws NoSuchElementException.
   */
  private def paused(): PausedFlow = Option(module.pausedFlowEvents.poll(5, TimeUnit.SECONDS)).get

  @Test def breakpointsPausesStepsAndVariables(): Unit = {
    val client = new DevtoolsClient()
    client.await("set_deployment_id")
    // "$$" in an interpolated string yields a single "$", so the condition sent is "$n > 1".
    module.addBreakpoint(new JSONObject(s"""{"nanoflowName": "MyFirstModule.ACT_Debug", "objectId": "$activity", "condition": {"expression": "$$n > 1"}}"""))
    // The pushed breakpoint is labelled with the activity id and carries the condition unchanged.
    assertEquals(JsArray(JsObject("label" -> JsString(activity.toString), "condition" -> JsObject("expression" -> JsString("$n > 1")))),
      client.await("set_breakpoints").fields("breakpoints"))

    pause(client, "MyFirstModule.ACT_Debug", "exec-1")
    val flow = paused()
    assertEquals((nanoflowId, "MyFirstModule.ACT_Debug", activity), (flow.flowId, flow.flowName, flow.objectId))

    // the module's read blocks until the client answers the variable request
    val read = Future(module.readObject(flow.debugId, "Customer"))
    // The request names the client's execution id "exec-1", not the module's debugId.
    assertEquals(JsObject("type" -> JsString("get_debugger_variable"), "executionId" -> JsString("exec-1"), "variableName" -> JsString("Customer")),
      client.await("get_debugger_variable"))
    client.send(JsObject("type" -> JsString("debugger_variable"), "data" -> JsObject("guid" -> JsString("42"), "name" -> JsString("Ann"))))
    // The reply's data object is handed back to the read as a JSONObject.
    assertEquals("Ann", Await.result(read, 5.seconds).get.getString("name"))

    val list = Future(module.readList(flow.debugId, "Orders"))
    client.await("get_debugger_variable")
    // A list reply carries its items under "objects", and readList returns them as an array.
    client.send(JsObject("type" -> JsString("debugger_variable"), "data" -> JsObject("objects" -> JsArray(JsObject("guid" -> JsString("7"))))))
    assertEquals("7", Await.result(list, 5.seconds).get.getJSONObject(0).getString("guid"))

    module.stepOver(flow.debugId)
    assertEquals(JsObject("type" -> JsString("debugger_step"), "executionId" -> JsString("exec-1"), "mode" -> JsString("stepOver")),
      client.await("debugger_step"))

    // After a step the client reports a new pause, which gives a fresh PausedFlow to continue.
    pause(client, "MyFirstModule.ACT_Debug", "exec-1")
    module.continueFlow(paused().debugId)
    assertEquals(JsString("continue"), client.await("debugger_step").fields("mode"))

    module.removeBreakpoint(activity)
    // Removing the only breakpoint pushes an empty list.
    assertEquals(JsArray(), client.await("set_breakpoints").fields("breakpoints"))

    // a paused flow whose session goes away ends its debug session, and the variable read waiting on the client
    pause(client, "MyFirstModule.ACT_Debug", "exec-2")
    // A new execution id, so this debug session is separate from the finished one.
    val open = paused().debugId
    val waiting = Future(module.readObject(open, "Customer"))
    client.await("get_debugger_variable")
    client.close()
    // Closing the socket reports the open debugId on terminatedEvents.
    assertEquals(open, module.terminatedEvents.poll(5, TimeUnit.SECONDS))
    // The read that was waiting for the client completes with None instead of blocking.
    assertEquals(None, Await.result(waiting, 5.seconds))
  }

  @Test def aNanoflowMissingFromTheModelContinues(): Unit = {
    val client = new DevtoolsClient()
    // No wait for set_deployment_id is needed, since await skips messages of other types.
    pause(client, "MyFirstModule.ACT_Missing", "exec-3")
    assertEquals(JsObject("type" -> JsString("debugger_step"), "executionId" -> JsString("exec-3"), "mode" -> JsString("continue")),
      client.await("debugger_step"))
    // Checked after the continue arrives, so the module answered the pause without queuing a
    // PausedFlow.
    assertTrue(module.pausedFlowEvents.isEmpty)
    client.close()
  }
}
