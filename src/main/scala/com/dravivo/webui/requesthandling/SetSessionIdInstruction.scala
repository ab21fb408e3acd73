/*
 * Carries one session id string, tagged as instruction type set_session_id.
 */
package com.dravivo.webui.requesthandling

case class SetSessionIdInstruction(sessionId: String) extends Instruction("set_session_id")
