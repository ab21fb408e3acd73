package com.dravivo.webui.feedback

import com.dravivo.systemwideinterfaces.core.IDravivoIdentifier

/**
 * Sends the objects with these ids to the client (the PushToClient microflow activity): the client refreshes them,
 * and they go with the answer's state.
 */
class PushToClientFeedback(ids: Seq[IDravivoIdentifier]) extends RefreshObjectListFeedback(ids.toList)
