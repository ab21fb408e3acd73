/*
 * A failed synchronization step for one object, carrying the thrown exception.
 */
package com.dravivo.webui.actions.client

import com.dravivo.systemwideinterfaces.core.IDravivoIdentifier

case class SyncException(id: IDravivoIdentifier, reason: Exception) extends SyncFailure
