package com.dravivo.webui.actions.client.offline

import com.dravivo.systemwideinterfaces.core.IDravivoIdentifier
import com.dravivo.systemwideinterfaces.core.meta.IMetaObject
import com.dravivo.webui.actions.client.offline.internal.{OfflineObjectIncomingChange, RuntimeObjectIncomingChange}

/**
 * The associations (by name) of an incoming object whose new values point at objects the runtime does not have.
 */
case class DanglingReferencesInfo(objectId: IDravivoIdentifier, refs: Iterable[String])

/**
 * Drops the incoming changes that refer to objects which are neither in the runtime nor part of the synchronization.
 */
trait DanglingReferencesChecker {
  def filterOutDanglingObjects(
      changes: Seq[RuntimeObjectIncomingChange],
      failedChanges: Seq[OfflineObjectIncomingChange],
      getMetaObject: String => IMetaObject,
      isNewGuid: String => Boolean,
      isOfflineGuid: String => Boolean
  ): (Seq[RuntimeObjectIncomingChange], Seq[RuntimeObjectSyncErrorMessage])
}
