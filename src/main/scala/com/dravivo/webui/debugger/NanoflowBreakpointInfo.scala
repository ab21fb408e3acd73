package com.dravivo.webui.debugger

import java.util.UUID

import com.dravivo.modules.debugger.BreakpointInfo
import spray.json.JsObject

/**
 * A breakpoint on a nanoflow element; clients receive the element id as "label" and the condition as given.
 */
case class NanoflowBreakpointInfo(objectId: UUID, condition: Option[JsObject]) extends BreakpointInfo
