package com.dravivo.webui.debugger

/**
 * Keys of the breakpoint JSON from the debugger module and of the paused-nanoflow and variable messages from the
 * client, and the step modes sent to the client.
 */
object DebuggerConstants {
  val NANOFLOW_NAME = "nanoflowName"
  val OBJECT_ID = "objectId"
  val CONDITION = "condition"

  val DATA = "data"
  val NANOFLOW = "nanoflow"
  val NANOFLOW_OBJECT_ID = "nanoflowObjectId"
  val EXECUTION_ID = "executionId"
  val VARIABLES = "variables"
  val OBJECTS = "objects"

  val STEP_OVER = "stepOver"
  val STEP_INTO = "stepInto"
  val STEP_OUT = "stepOut"
  val CONTINUE = "continue"
}
