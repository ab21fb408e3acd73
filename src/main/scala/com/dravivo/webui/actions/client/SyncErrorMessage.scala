/*
 * A failed synchronization step for one object, explained by text.
 */
package com.dravivo.webui.actions.client

import com.dravivo.systemwideinterfaces.core.IDravivoIdentifier

case class SyncErrorMessage(id: IDravivoIdentifier, reason: String) extends SyncFailure
