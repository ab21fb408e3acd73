/*
 * Checks incoming runtime object changes for reference attributes that point at objects the
 * runtime will lack. It then splits the changes into those to apply and error messages for the
 * rest. filterOutDanglingObjects asks getDanglingReferencesForChange about each change and turns
 * every non-empty answer into readable text via getDanglingErrorMessage. It then removes each
 * change whose id received a message. Metadata lookup and the new/offline guid tests are passed in
 * as functions, so the object itself keeps no state.
 */
package com.dravivo.webui.actions.client.offline.internal

import com.dravivo.systemwideinterfaces.core.meta.IMetaAssociation.AssociationType
import com.dravivo.systemwideinterfaces.core.meta.IMetaObject
import com.dravivo.webui.actions.client.offline.DanglingReferencesChecker
import com.dravivo.webui.actions.client.offline.DanglingReferencesInfo
import com.dravivo.webui.actions.client.offline.RuntimeObjectSyncErrorMessage

import scala.jdk.CollectionConverters.CollectionHasAsScala

object DanglingReferencesCheckerImpl extends DanglingReferencesChecker {
  override def filterOutDanglingObjects(
      changes: Seq[RuntimeObjectIncomingChange],
      failedChanges: Seq[OfflineObjectIncomingChange],
      getMetaObject: String => IMetaObject,
      isNewGuid: String => Boolean,
      isOfflineGuid: String => Boolean
  ): (Seq[RuntimeObjectIncomingChange], Seq[RuntimeObjectSyncErrorMessage]) = {
    // The ids of every change in this batch are kept as decimal strings, the same form as the
    // reference values they are compared against.
    val allGuids = changes.map(change => java.lang.Long.toString(change.id.toLong)).toSet
    val failures: Seq[RuntimeObjectSyncErrorMessage] =
      // Each change yields at most one message, because the Option from
      // getDanglingReferencesForChange is mapped as a whole rather than expanded per attribute.
      changes.flatMap(change => {
        for {
          danglingReferencesInfo <- getDanglingReferencesForChange(
            change,
            failedChanges,
            allGuids,
            getMetaObject,
            isNewGuid,
            isOfflineGuid
          )
          reason = getDanglingErrorMessage(danglingReferencesInfo)
        } yield RuntimeObjectSyncErrorMessage(change.id, reason)

      })
    // Removal goes by id, so any change that shares an id with a failed change is dropped too. The
    // remaining changes keep their order.
    val filteredChanges = changes.filter(change => !failures.exists(failure => failure.id == change.id))
    (filteredChanges, failures)
  }

  /**
   * Chooses singular or plural wording from the number of entries in refs. With refs
   * List("Owner"), the text reads "has a reference to other objects (Owner)".
   */
  private def getDanglingErrorMessage(danglingReferencesInfo: DanglingReferencesInfo): String = {
    val objType                       = danglingReferencesInfo.objectId.getObjectType
    val objId                         = java.lang.Long.toString(danglingReferencesInfo.objectId.toLong)
    // refs holds attribute names, not guids, so the message lists which attributes of the object
    // dangle.
    val refs                          = danglingReferencesInfo.refs.mkString(", ")
    val hasOneRef                     = danglingReferencesInfo.refs.size == 1
    val refsWord                      = if (hasOneRef) "a reference" else "references"
    val refsNonExistingObjectOrObjects = if (hasOneRef) "a non-existing object" else "non-existing objects"
    val refsObjectOrObjects           = if (hasOneRef) "object" else "objects"

    s"Synchronizing an object of type $objType with guid $objId has failed due to a modelling error. " +
      s"The object has $refsWord to other objects ($refs) that have not been synchronised to the runtime yet. " +
      s"This breaks referential integrity of the object because it references $refsNonExistingObjectOrObjects in the runtime database. " +
      s"Please make sure that you synchronize the referenced $refsObjectOrObjects together with the $objType " +
      s"or before synchronising the $objType."
  }

  /**
   * Collects the names of the parent-side association attributes whose values include at least one
   * dangling guid. It returns None when no such attribute exists.
   */
  private def getDanglingReferencesForChange(
      change: RuntimeObjectIncomingChange,
      failedChanges: Iterable[OfflineObjectIncomingChange],
      allGuids: Set[String],
      getMetaObject: String => IMetaObject,
      isNewGuid: String => Boolean,
      isOfflineGuid: String => Boolean
  ): Option[DanglingReferencesInfo] = {

    // A guid dangles when it points to an offline or new object that is not part of this sync and did not fail
    def isDanglingGuid(guid: String): Boolean =
      (isOfflineGuid(guid) || isNewGuid(guid) && !allGuids.contains(guid)) &&
        !failedChanges.exists(failed => failed.id == guid)

    val objectType                = change.id.getObjectType
    val meta                      = getMetaObject(objectType)
    val refAttrs                  = meta.getMetaAssociationsParent
    val danglingReferenceAttrOpts = refAttrs.asScala.flatMap { refAttr =>
      for {
        // Attributes that are absent from the change, or present without a value, produce nothing
        // and are skipped.
        refChange <- change.members.get(refAttr.getName)
        refValue <- refChange
        refValues = refAttr.getType match {
          case AssociationType.REFERENCE    => List(refValue)
          // A reference set arrives as one comma-separated string, so "12,34" becomes Seq("12",
          // "34"). A single dangling entry flags the whole attribute.
          case AssociationType.REFERENCESET => refValue.split(",").toSeq
        }
        isDanglingReference = refValues.exists(isDanglingGuid)
        danglingReference <- Option.when(isDanglingReference)(refAttr)
      } yield danglingReference.getName
    }

    // An empty list means nothing dangles, so the change passes the filter untouched.
    if (danglingReferenceAttrOpts.nonEmpty)
      Some(DanglingReferencesInfo(change.id, danglingReferenceAttrOpts))
    else None
  }

}
