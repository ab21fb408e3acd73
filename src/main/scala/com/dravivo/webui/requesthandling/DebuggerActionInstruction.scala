/*
 * Pairs a client execution id with a mode string, tagged as instruction type debugger_action.
 */
package com.dravivo.webui.requesthandling

case class DebuggerActionInstruction(executionId: String, mode: String) extends Instruction("debugger_action")
