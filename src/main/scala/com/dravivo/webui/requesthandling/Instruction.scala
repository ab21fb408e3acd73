/*
 * Defines the instructions the devtools endpoint sends to clients; each case class fixes its wire
 * "type" string through the constructor, and its fields become the other JSON fields.
 */
package com.dravivo.webui.requesthandling

import com.dravivo.webui.debugger.NanoflowBreakpointInfo

/**
 * Sealed, so the match in DevtoolsEndpoint.send can be checked for exhaustiveness against every
 * subclass.
 */
sealed abstract class Instruction(val instructionType: String)

case class ReloadInstruction() extends Instruction("reload")

case class UpdateStylingInstruction() extends Instruction("update_styling")

case class DebuggerStepInstruction(executionId: String, mode: String)
    extends Instruction("debugger_step")

case class GetDebuggerVariableInstruction(executionId: String,
                                          variableName: String,
                                          index: Option[Int])
    extends Instruction("get_debugger_variable")

case class SetBreakpointsInstruction(breakpoints: Iterable[NanoflowBreakpointInfo])
    extends Instruction("set_breakpoints")

case class SetDeploymentIdInstruction(
    deploymentId: String
) extends Instruction("set_deployment_id")
