package com.dravivo.webui.actions.client

import com.dravivo.basis.component.InternalCore
import com.dravivo.systemwideinterfaces.core.{IContext, IDravivoIdentifier, IDravivoObject}
import com.dravivo.thirdparty.org.json.JSONObject
import com.dravivo.webui.WebUIException
import com.dravivo.webui.actions.client.offline.{OfflineObjectSyncErrorMessage, RuntimeObjectSyncFailure, SyncFailure}
import com.dravivo.webui.actions.client.offline.internal._
import com.dravivo.webui.internal.WebUI
import com.dravivo.webui.jsonserialization.DravivoObjectConverter
import com.dravivo.webui.jsonserialization.XASJsonProtocol.AnyJsonWriter
import com.dravivo.webui.requesthandling.ClientContext
import spray.json._
import spray.json.DefaultJsonProtocol.{LongJsonFormat, StringJsonFormat, mapFormat}

import scala.jdk.CollectionConverters._
import scala.util.Try

/**
 * The offline synchronization of a device: it gets the request's params (a synchronize-objects request, see
 * OfflineRequestParsers) and applies the device's changes: changed objects, new objects under the guids that
 * create_guids gave, deleted objects and file contents uploaded as temporary documents. It commits what it could
 * apply; a change that cannot be applied is stored as a System.SynchronizationError of the user (with its file),
 * so no data is lost. Changes of a synchronization seen before (by sync id) are skipped. The answer has the changed
 * dates of the files, and the objects when the device asks for them.
 */
class SynchronizeAction(webUI: WebUI) extends ((ClientContext, JSONObject) => JsValue) with OfflineRequestParsers {
  private val component = webUI.getRuntime.getMainComponent
  override protected val core: InternalCore = component.core
  override protected val synchronizeUtil: SynchronizeUtilImpl.type = SynchronizeUtilImpl

  override def apply(context: ClientContext, params: JSONObject): JsValue = {
    val parsed = JsonParser(params.toString).convertTo[Option[SynchronizeObjectsRequest]]
      .getOrElse(throw new WebUIException("Invalid synchronization request"))
    val sudoContext = context.createSudoClone()

    // Every change and delete of a synchronization seen before (by sync id) is skipped.
    val seen = seenSyncIds(sudoContext, syncIds(parsed))
    def fresh(change: OfflineIncomingChange): Boolean = !seen.contains(change.syncId)
    val request = parsed.copy(changes = parsed.changes.filter(fresh),
      failedChanges = parsed.failedChanges.filter(fresh), incompatibleChanges = parsed.incompatibleChanges.map(_.filter(fresh)),
      deletes = parsed.deletes.filterNot { case (_, syncId) => seen.contains(syncId) })
    val changes = request.changes

    // New objects get the guids that create_guids recorded for them.
    val createdGuidObjects = CreatedGuidsManagerImpl.retrieveCreatedGuidObjects(core, sudoContext, changes.map(_.id))
    val newIds =
      createdGuidObjects.map(CreatedGuidsManagerImpl.getGuidFromCreatedGuidObject(component, sudoContext, _)).toSet
    newIds.foreach(id => component.schemeManager.getInstance(context, id.getObjectType).setId(id))

    def isNewGuid(guid: String): Boolean = !synchronizeUtil.isOfflineGuid(guid) &&
      CreatedGuidsManagerImpl.retrieveCreatedGuidObject(core, sudoContext, guid).isDefined
    val (keptChanges, danglingFailures) = DanglingReferencesCheckerImpl.filterOutDanglingObjects(
      changes, request.failedChanges, core.getMetaObject, isNewGuid, synchronizeUtil.isOfflineGuid)

    val stateFailures = synchronizeUtil.addChangesToState(core, context, keptChanges)
    // Every temporary document moves its contents into its file document, unless the change of that document failed
    // or was skipped.
    val notMoved = (danglingFailures ++ stateFailures).map(_.id).toSet ++ parsed.changes.filterNot(fresh).map(_.id)
    val fileMapping = request.tempFileGuidMapping.flatMap { case (tempId, objectId) =>
      Try(core.createDravivoIdentifier(objectId)).toOption.filterNot(notMoved.contains).map(tempId -> _)
    }
    val moveFailures = synchronizeUtil.moveFileDocuments(core, context, fileMapping)
    val failedIds = (stateFailures ++ moveFailures).map(_.id).toSet
    val commitFailures =
      synchronizeUtil.commit(core, context, keptChanges.map(_.id).toSet -- failedIds, deleteAutoCommittedObjs = true)
    val deleteFailures = synchronizeUtil.delete(core, context,
      core.retrieveIdList(context, request.deletes.keys.toSeq.asJava).asScala.toSet)

    val committedIds = keptChanges.map(_.id).toSet -- failedIds -- commitFailures.map(_.id)
    core.delete(sudoContext, createdGuidObjects.filter(o =>
      committedIds.contains(CreatedGuidsManagerImpl.getGuidFromCreatedGuidObject(component, sudoContext, o))).asJava)

    storeFailures(context, request, danglingFailures ++ stateFailures ++ moveFailures ++ commitFailures, deleteFailures,
      request.guidsToDeleteWithNonExistedEntities)
    syncIds(request).foreach(SynchronizationHistoryManager.createEntry(core, sudoContext, _))
    synchronizeUtil.checkUnsupportedInstructions(context, webUI.getLogger)

    val fileChangedDates =
      synchronizeUtil.getFileChangedDates(core, context, fileMapping.values.filterNot(failedIds.contains))
    val objects = if (request.returnObjects) {
      val ids = (committedIds.toSeq ++ request.extraGuids).distinct
      Some("objects" -> AnyJsonWriter.write(
        core.retrieveIdList(context, ids.asJava).asScala.map(DravivoObjectConverter.convert(context, _)).toSeq))
    } else None
    JsObject(Map("fileChangedDates" -> fileChangedDates.toJson) ++ objects)
  }

  /** The sync ids of all the changes and deletes of the request. */
  private def syncIds(request: SynchronizeObjectsRequest): Seq[String] =
    (request.changes.map(_.syncId) ++ request.failedChanges.map(_.syncId) ++
      request.incompatibleChanges.getOrElse(Nil).map(_.syncId) ++ request.deletes.values).distinct

  private def seenSyncIds(context: IContext, syncIds: Seq[String]): Set[String] = if (syncIds.isEmpty) Set.empty else {
    val oqlRequest = core.createOQLTextGetRequest()
    oqlRequest.setQuery("SELECT SyncId FROM System.OfflineSynchronizationHistory WHERE SyncId IN $SyncIds")
    val parameterMap = oqlRequest.createParameterMap()
    parameterMap.putCollection("SyncIds", syncIds.asJava)
    oqlRequest.setParameters(parameterMap)
    core.retrieveOQLDataTable(context, oqlRequest).getRows.asScala
      .map(row => String.valueOf(row.getValue(context, "SyncId"))).toSet
  }

  /**
   * A failed change is stored as a synchronization error of the user, with the file it came with; the device's
   * changes of objects it made up guids for, and its incompatible changes, likewise. Other failures are logged.
   */
  private def storeFailures(context: ClientContext, request: SynchronizeObjectsRequest,
                            changeFailures: Iterable[RuntimeObjectSyncFailure],
                            deleteFailures: Iterable[RuntimeObjectSyncFailure], unknownDeletes: Set[String]): Unit = {
    val systemContext = core.createSystemContext()
    val userId: IDravivoIdentifier = context.getSession.getUserId
    def store(failure: SyncFailure, change: OfflineIncomingChange, file: Option[IDravivoObject]): Unit =
      synchronizeUtil.handleSynchronizationFailure(core, systemContext, webUI, failure, change, file, userId)

    val (ofChanges, otherFailures) = changeFailures.partition(failure => request.changes.exists(_.id == failure.id))
    ofChanges.groupBy(_.id).foreach { case (id, failures) =>
      request.changes.find(_.id == id).foreach(change => store(failures.head, change,
        synchronizeUtil.getTempFileDocument(core, context, id.toLong.toString, request.tempFileGuidMapping)))
    }
    request.failedChanges.foreach(change => store(OfflineObjectSyncErrorMessage(change.id,
      s"The object of type ${change.objectType} with guid ${change.id} was created offline without a guid of the " +
        "runtime"),
      change, synchronizeUtil.getTempFileDocument(core, context, change.id, request.tempFileGuidMapping)))
    request.incompatibleChanges.getOrElse(Nil).foreach(change => store(OfflineObjectSyncErrorMessage(change.id,
      s"The change of the object of type ${change.objectType} with guid ${change.id} does not fit the app's " +
        "domain model"),
      change, None))
    synchronizeUtil.logFailures(webUI, otherFailures ++ deleteFailures ++ unknownDeletes.map(guid =>
      OfflineObjectSyncErrorMessage(guid, s"Unable to delete the object with guid $guid: no such object")))
  }
}
