/*
 * Applies offline-sync changes from a client to server objects and reports each problem as a
 * failure value instead of aborting the whole sync. Incoming member changes are checked for
 * existence and write access against objects taken from client state or the database, and the
 * accepted ones are applied. Commit, delete and file moves then run per object, turning ordinary
 * exceptions into failures and rethrowing other throwables. Failures can be logged or stored as
 * System.SynchronizationError records, together with a copy of the related file. Commit can also
 * purge auto-committed objects from the session and warn about them.
 */
package com.dravivo.webui.actions.client.offline.internal

import com.dravivo.basis.action.Context
import com.dravivo.basis.component.InternalCore
import com.dravivo.basis.session.UserSession
import com.dravivo.core.internal.ICore
import com.dravivo.logging.ILogNode
import com.dravivo.systemwideinterfaces.core.{IContext, IDravivoIdentifier, IDravivoObject}
import com.dravivo.util.using.Using
import com.dravivo.webui.actions.client.offline.{
  OfflineObjectSyncErrorMessage,
  RuntimeObjectSyncFailure,
  SyncFailure,
  RuntimeObjectSyncErrorException,
  RuntimeObjectSyncErrorMessage,
  SynchronizeUtil
}
import com.dravivo.webui.feedback.PushToClientFeedback
import com.dravivo.webui.internal.{FileDocumentUtil, WebUI}
import com.dravivo.webui.requesthandling.{
  ClientContext,
  RequestHandlingUtilImpl
}
import spray.json.{JsNull, JsObject, JsString}

import scala.collection.mutable.Buffer
import scala.jdk.CollectionConverters.{
  ListHasAsScala,
  MapHasAsJava,
  SeqHasAsJava
}
import scala.language.postfixOps
import scala.util.{Failure, Success, Try}

object SynchronizeUtilImpl
    extends SynchronizeUtil
    with FileDocumentUtil {

  def addChangesToState(
      core: InternalCore,
      context: ClientContext,
      changes: Iterable[RuntimeObjectIncomingChange]
  ): Iterable[RuntimeObjectSyncFailure] = {

    val mxObjects =
      // Ids are passed as Long; the fallback loads ids through retrieveFromDatabase, so objects
      // already held in the client state are reused.
      context.state.retrieveFromStateOrElse(context, changes.map(_.id.toLong).toSeq)(ids => retrieveFromDatabase(core, context, ids))
    // Ids that were asked for but not returned each produce an "unable to find object" failure.
    // For example, changes for ids 1, 2 and 3 with only 1 and 3 found give one failure for 2.
    val missingIds = changes.map(_.id).toSet -- mxObjects.map(_.getId).toSet
    val objectsNotFound = missingIds.map(id => RuntimeObjectSyncErrorMessage(id, "unable to find object"))
    objectsNotFound ++ mxObjects.flatMap(obj => {
      // Each retrieved object comes from a change id, so a match is expected; if several changes
      // share an id, only the first one found is used.
      val RuntimeObjectIncomingChange(_, _, members) = changes.find(_.id == obj.getId).get
      val checkedChanges = members.map {
        // A member change is accepted only if the object has that member and the context may write
        // it; every other change becomes a Left carrying an error message.
        case memberChange @ (memberName, _) if obj.hasMember(memberName) =>
          val member = obj.getMember(context, memberName)
          if (member.hasWriteAccess(context)) {
            Right(memberChange)
          } else {
            val message =
              RequestHandlingUtilImpl.wrongChangeMessage(obj, memberName, "No write access for changed member")
            Left(RuntimeObjectSyncErrorMessage(obj.getId, message))
          }
        case (memberName, _) =>
          val message =
            RequestHandlingUtilImpl.wrongObjectMessage(obj, s"Object contains invalid attribute $memberName")
          Left(RuntimeObjectSyncErrorMessage(obj.getId, message))
      }.toSeq
      // Accepted changes are still applied when some members of the same object were rejected.
      val (rejectedChanges, acceptedChanges) = partition(checkedChanges)
      /* only call change or handle validation errors if there are accepted changes
      */
      val validationFailures =
        // Converting to a Map keeps the last value when a member name appears twice.
        if (acceptedChanges.nonEmpty) change(core, context, obj, acceptedChanges.toMap) else None
      // At most two failures per object: the first rejection and the validation failure, if any.
      rejectedChanges.headOption ++ validationFailures
    })
  }

  private def change(
      core: InternalCore,
      context: Context,
      obj: IDravivoObject,
      changes: Map[String, Option[String]]
  ): Option[RuntimeObjectSyncFailure] = {
    // A None value becomes null in the Java map handed to core.change.
    val changesMap = changes.view.mapValues(_.orNull).toMap.asJava
    Try(core.change(context, obj, changesMap)) match {
      case Success(_) => None
      case Failure(e) =>
        // Validation info found in the exception is preferred as the reason; otherwise the
        // exception's own message is used.
        RequestHandlingUtilImpl.findValidationInfo(e) map { v =>
          new RuntimeObjectSyncErrorMessage(obj.getId, v.toString)
        } orElse Some(RuntimeObjectSyncErrorMessage(obj.getId, e.getMessage))
    }
  }

  def commit(
      core: InternalCore,
      context: Context,
      ids: Set[IDravivoIdentifier],
      deleteAutoCommittedObjs: Boolean
  ): Set[RuntimeObjectSyncFailure] = {
    // Ids that retrieveIdList does not return are skipped without producing a failure.
    val failures = core.retrieveIdList(context, ids.toSeq.asJava).asScala.flatMap { obj =>
      Try {
        val returned = core.commit(context, obj)
        // A null result from core.commit is reported as a before-commit failure rather than as
        // success.
        if (returned == null) {
          Some(new RuntimeObjectSyncErrorMessage(obj.getId, "before commit failed"))
        } else {
          None
        }
      } match {
        // Try only captures non-fatal throwables; Exceptions become failures, and any other
        // captured throwable is rethrown.
        case Failure(e: Exception) => Some(RuntimeObjectSyncErrorException(obj.getId, e))
        case Failure(e)            => throw e
        case Success(result)       => result
      }
    }.toSet
    // Cleanup runs after all commits, whether or not any of them failed.
    if (deleteAutoCommittedObjs) {
      cleanupAutoCommittedObjects(context.getSession.asInstanceOf[UserSession], () => core.getLogger(OfflineConstants.LOGGER_NODE_NAME))
    }
    failures
  }

  def delete(
      core: InternalCore,
      context: Context,
      objects: Set[IDravivoObject]
  ): Set[RuntimeObjectSyncFailure] = {
    objects.flatMap { obj =>
      Try {
        // A false result from core.delete is reported as a failure; exceptions are handled as in
        // commit.
        if (!core.delete(context, obj)) {
          Some(RuntimeObjectSyncErrorMessage(obj.getId, "failed to delete object"))
        } else {
          None
        }
      } match {
        case Failure(e: Exception) => Some(RuntimeObjectSyncErrorException(obj.getId, e))
        case Failure(e)            => throw e
        case Success(result)       => result
      }
    }.toSet
  }

  /**
   * Message failures log their reason text, while exception failures pass the throwable so the
   * logger receives it in full.
   */
  def logFailures(webUI: WebUI, failures: Iterable[SyncFailure]): Unit = {
    val logger = webUI.getLogger(OfflineConstants.LOGGER_NODE_NAME)
    failures.foreach {
      case RuntimeObjectSyncErrorMessage(id, reason) =>
        logger.error(s"Failed to synchronize object '$id' (${id.getObjectType}): $reason.")
      case RuntimeObjectSyncErrorException(id, reason) =>
        logger.error(s"Failed to synchronize object '$id' (${id.getObjectType})", reason)
      case OfflineObjectSyncErrorMessage(_, reason) =>
        logger.error(reason)
    }
  }

  def handleSynchronizationFailure(
      core: InternalCore,
      systemContext: Context,
      webUI: WebUI,
      syncFailure: SyncFailure,
      change: OfflineIncomingChange,
      file: Option[IDravivoObject],
      userId: IDravivoIdentifier
  ): Unit = {
    // Offline changes supply their id and type directly; runtime ids are rendered as Long strings,
    // and the type falls back to "Unknown" if getObjectType throws.
    val (changeId, objectType) = change match {
      case OfflineObjectIncomingChange(id, objectType, _, _) => (id, objectType)
      case RuntimeObjectIncomingChange(id, _, _) =>
        (id.toLong.toString, Try(id.getObjectType).getOrElse("Unknown"))
    }
    // Members are serialized as one JSON object, with None as null, for example
    // {"Name":"x","Note":null}.
    val serializedChanges = new JsObject(change.members.map {
      case (memberName, memberChange) => (memberName, memberChange.map(JsString(_)).getOrElse(JsNull))
    }).toString()
    val synchronizationFailure = core.instantiate(systemContext, "System.SynchronizationError")
    synchronizationFailure.setValue(systemContext, "Reason", syncFailure.getReason)
    synchronizationFailure.setValue(systemContext, "ObjectId", changeId)
    synchronizationFailure.setValue(systemContext, "ObjectType", objectType)
    synchronizationFailure.setValue(systemContext, "ObjectContent", serializedChanges)
    synchronizationFailure.setValue(systemContext, "System.owner", userId)
    // The error record is committed first, so its id exists for the file association and the final
    // log message; a later file failure does not undo it.
    core.commit(systemContext, synchronizationFailure)
    Try {
      val synchronizationFailureFile = core.instantiate(systemContext, "System.SynchronizationErrorFile")
      synchronizationFailureFile.setValue(systemContext, "System.owner", userId)
      synchronizationFailureFile.setValue(
        systemContext,
        "System.SynchronizationErrorFile_SynchronizationError",
        synchronizationFailure.getId
      )
      file.foreach(copyFileDocumentContent(core, systemContext, _, synchronizationFailureFile))
    }.recover {
      // Any non-fatal failure while creating or filling the error file is only logged, on the
      // WebUI default logger, so the error record stays stored.
      case e =>
        webUI.getLogger.error("Failed to copy file for synchronization failure", e)
    }
    // The stored record's id is included in the message, and the failure's cause, when present, is
    // passed as the throwable.
    webUI.getLogger(OfflineConstants.LOGGER_NODE_NAME).error(
      s"Failed to synchronize object '$changeId': ${syncFailure.getReason}. " +
      s"To prevent data loss, the changes have been stored under 'System.SynchronizationError' with id '${synchronizationFailure.getId.toLong}'.",
      syncFailure.getCause.orNull
    )
  }

  private def copyFileDocumentContent(core: InternalCore, context: Context, fromMxObject: IDravivoObject, toMxObject: IDravivoObject): Unit = {
    // Using.using closes the content stream once storing finishes, including when storing throws.
    Using.using(core.getFileDocumentContent(context, fromMxObject)) { inputStream =>
      // Targets that are System.Image subtypes are stored through storeImageDocumentContent with
      // 120 and 120; all other targets take the plain file path.
      if (core.isSubClassOf("System.Image", toMxObject.getType)) {
        core.storeImageDocumentContent(context, toMxObject, inputStream, 120, 120)
      } else {
        core.storeFileDocumentContent(context, toMxObject, inputStream)
      }
    }
  }

  def moveFileDocuments(core: InternalCore, context: Context, fileGuidMap: Map[IDravivoIdentifier, IDravivoIdentifier]): Iterable[RuntimeObjectSyncFailure] = {
    fileGuidMap.flatMap {
      case (tempId, realId) =>
        // Both documents are fetched together; only an exactly two-element result matches, with
        // the first taken as the temporary document and the second as the real one.
        core.retrieveIdList(context, List(tempId, realId).asJava).asScala match {
          case Buffer(tempFileDocument: IDravivoObject, realFileDocument: IDravivoObject) =>
            Try {
              copyFileDocumentContent(core, context, tempFileDocument, realFileDocument)
              // The temporary document is deleted through context.createSudoClone rather than the
              // caller's context, and only after its content has been copied.
              core.delete(context.createSudoClone, tempFileDocument)
            } match {
              case Failure(e: Exception) => Some(RuntimeObjectSyncErrorException(realId, e))
              case Success(_)            => None
              case Failure(e)            => throw e
            }
          // Any other result, such as one document missing, is reported against the real id.
          case _ => Some(RuntimeObjectSyncErrorMessage(realId, "unable to find file object"))
        }
    }
  }

  def getTempFileDocument(core: InternalCore, context: Context, objectId: String, fileMapping: Map[IDravivoIdentifier, String]): Option[IDravivoObject] = {
    val sudoContext = context.createSudoClone.asInstanceOf[ClientContext]
    // fileMapping maps temporary identifiers to real id strings; the first entry whose string
    // equals objectId selects the temporary document to retrieve.
    fileMapping.collectFirst {
      // Option guards against a null retrieveId result, and flatten turns both "no matching entry"
      // and null into None.
      case (tempFileId: IDravivoIdentifier, realFileId: String) if realFileId == objectId => Option(core.retrieveId(sudoContext, tempFileId))
    } flatten
  }

  def checkUnsupportedInstructions(context: ClientContext, logger: ILogNode): Unit = {
    // Only a warning is logged; the PushToClientFeedback entries stay in the feedback list.
    if (context.feedbackList.exists(_.isInstanceOf[PushToClientFeedback])) {
      logger.warn(
        "Usage of \"Synchronize to Device\" activity is not supported when executed through an entity " +
        "event handler during offline data synchronization, and it will be ignored. Call this microflow explicitly " +
        "from a nanoflow to synchronize data to the device."
      )
    }
  }

  def getFileChangedDates(core: InternalCore, context: ClientContext, fileIds: Iterable[IDravivoIdentifier]): Map[String, Long] = {

    val fileObjs =
      // Objects come from client state first and otherwise from the database, as in
      // addChangesToState.
      context.state.retrieveFromStateOrElse(context, fileIds.map(_.toLong).toSeq)(ids => retrieveFromDatabase(core, context, ids))
    // Keys are object ids as decimal strings and values are the changed date's getTime; ids that
    // were not found are absent from the map.
    fileObjs
      .map(fileObj => (fileObj.getId.toLong.toString, fileObj.getChangedDate(context).getTime))
      .toMap
  }

  private def retrieveFromDatabase(core: ICore, context: IContext, ids: Seq[Long]): Seq[IDravivoObject] = {
    core.retrieveIdList(context, ids.map(core.createDravivoIdentifier(_)).asJava).asScala.toSeq
  }

  private def cleanupAutoCommittedObjects(session: UserSession, logger: () => ILogNode): Unit = {

    // Entries of type System.AutoCommitEntry are left out of the warning.
    val autoCommittedObjects = session.cleanupAutoCommittedObjects.filter(_.getType != "System.AutoCommitEntry")
    val warning =
      if (autoCommittedObjects.nonEmpty) Some(getSyncAutocommitErrorMessage(session.getUserName, autoCommittedObjects))
      else None
    val node = logger()
    warning.foreach(node.warn(_))
  }

  private def getSyncAutocommitErrorMessage(
      userName: String,
      autoCommittedObjects: Seq[IDravivoObject]
  ): String = {
    val groups = autoCommittedObjects
      .groupBy(_.getType)
      .map { case (entityType, objects) =>
        // Each type gets one line, for example two Order objects with ids 5 and 7 give "- Order: 2
        // object(s) - (5, 7)"; the order of the lines follows groupBy and is not sorted.
        s"- $entityType: ${objects.size} object(s) - (${objects.map(_.getId.toLong).mkString(", ")})"
      }
      .mkString("\n")

    // the trailing "_" joins the first two lines after stripMargin
    s"""The offline synchronization detected ${autoCommittedObjects.size} auto-committed objects during synchronization _
       |executed by '$userName'.
       |Auto committed objects are not supported during offline synchronization.
       |The Dravivo runtime has deleted the following objects:
       |$groups
       |Please refer to the documentation to learn more about this issue and how to solve it:
       |https://docs.dravivo.com/refguide/mobile/using-mobile-capabilities/offlinefirst-data/auto-committed-objects/
       |"""
      .stripMargin
      .replace("_\n", "")
  }

}
