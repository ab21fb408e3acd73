/*
 * Creates a pair each of temporary documents, created-guid records and sync history entries. It
 * then ages one of each pair by writing its date column straight into the object store's table.
 * After running the three scheduled cleanup actions at once, it checks that only the aged objects
 * are gone. It therefore relies on the cleanups keeping an object a few seconds old while removing
 * a document changed 2 days ago and a guid record or history entry created 8 days ago.
 */
package com.dravivo.webui.offline

import java.util.Date

import scala.util.Using

import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

import com.dravivo.systemwideinterfaces.core.IDravivoObject
import com.dravivo.webui.TestServer
import com.dravivo.webui.actions.client.offline.internal.{CreatedGuidsManagerImpl, SynchronizationHistoryManager}
import com.dravivo.webui.requesthandling.TemporaryDocumentManager

/** The cleanup actions WebUI schedules with the host, run now by the host's scheduler. */
class CleanupTest {
  private val runtime = TestServer.shared.runtime
  private val core = runtime.getMainComponent.core
  private val system = core.createSystemContext()

  /**
   * Writes the date column with plain SQL, on a connection Using closes afterwards; the L in
   * 86400000L makes the product a Long, so 8 days gives 691,200,000 ms back from now.
   */
  private def ageBy(obj: IDravivoObject, attribute: String, days: Int): Unit = Using.resource(core.objectStore.connection())(c =>
    core.objectStore.update(c, s"UPDATE ${core.objectStore.tableName(obj.getType)} SET ${core.objectStore.columnName(attribute)} = ? WHERE ID = ?",
      new java.sql.Timestamp(new Date().getTime - days * 86400000L), obj.getId().toLong))
  /**
   * retrieveId gives null once the cleanup has deleted the row.
   */
  private def exists(obj: IDravivoObject) = core.retrieveId(core.createSystemContext(), obj.getId()) != null

  @Test def removesExpiredTemporaryDocumentsGuidsAndHistory(): Unit = {
    val (oldDoc, newDoc) = (TemporaryDocumentManager.createTemporaryDocument(core, system), TemporaryDocumentManager.createTemporaryDocument(core, system))
    // Committed first so the row exists for the UPDATE that ages it.
    core.commit(system, oldDoc)
    core.commit(system, newDoc)
    ageBy(oldDoc, "changedDate", 2)
    val (oldGuid, newGuid) = (CreatedGuidsManagerImpl.createGuidObject(core, system, 1L), CreatedGuidsManagerImpl.createGuidObject(core, system, 2L))
    core.commit(system, oldGuid)
    core.commit(system, newGuid)
    ageBy(oldGuid, "createdDate", 8)
    // createEntry returns an Option; .get throws if no entry was made.
    val (oldSync, newSync) = (SynchronizationHistoryManager.createEntry(core, system, "old").get, SynchronizationHistoryManager.createEntry(core, system, "new").get)
    ageBy(oldSync, "createdDate", 8)

    // The scheduler must list exactly these three actions, in this order.
    assertEquals(Seq("CleanupOfflineGUIDs", "CleanupOfflineSyncHistory", "CleanupTmpDocuments"),
      runtime.getManagementActionScheduler.getScheduledActions.map(_.name))
    // Runs each action now rather than waiting for its schedule.
    Seq("CleanupOfflineGUIDs", "CleanupOfflineSyncHistory", "CleanupTmpDocuments").foreach(runtime.getManagementActionScheduler.runNow)
    // In each pair the aged object is removed and the new one kept.
    assertEquals(Seq(false, true, false, true, false, true), Seq(oldDoc, newDoc, oldGuid, newGuid, oldSync, newSync).map(exists))
  }
}
