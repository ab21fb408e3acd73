package com.dravivo.webui.debugger

import com.dravivo.thirdparty.org.json.JSONObject

/**
 * A reply from a client to the nanoflow debugger, queued in MessageQueue until the debugger takes it.
 */
class Message(val msg: JSONObject)
