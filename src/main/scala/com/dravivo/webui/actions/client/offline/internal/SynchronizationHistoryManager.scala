/*
 * Records and prunes System.OfflineSynchronizationHistory objects. createEntry instantiates and
 * commits one object per sync id. deleteExpired builds a cluster management action that, when run,
 * loads rows created before now minus the expiry duration and deletes them in one call.
 */
package com.dravivo.webui.actions.client.offline.internal

import com.dravivo.basis.action.Context
import com.dravivo.basis.action.system.{ClusterManagementAction, ManagementAction}
import com.dravivo.basis.component.InternalCore
import com.dravivo.basis.connectionbus.ConnectionBusException
import com.dravivo.basis.objectmanagement.SchemeManager
import com.dravivo.systemwideinterfaces.core.{IContext, IDravivoObject}

import java.util.Date
import scala.concurrent.duration.Duration
import scala.jdk.CollectionConverters._
import scala.util.Try

object SynchronizationHistoryManager {

  private final val entityName = "System.OfflineSynchronizationHistory"

  def createEntry(core: InternalCore, context: Context, syncId: String): Try[IDravivoObject] = {
    val obj = core.instantiate(context, entityName)
    obj.setValue(context, "SyncId", syncId)
    // Only the commit is wrapped, so an exception from instantiate or setValue propagates instead
    // of becoming a Failure.
    Try(
      core.commit(context, obj)
    )
  }

  def deleteExpired(core: InternalCore, schemeManager: SchemeManager, expiryDuration: Duration): ManagementAction =
    ClusterManagementAction(core, "CleanupOfflineSyncHistory", "cleanup offline synchronization history", { (context: IContext) =>
      val oqlRequest = core.createOQLTextGetRequest()
      oqlRequest.setQuery(s"""SELECT *
         FROM $entityName
         WHERE
            createdDate < $$EXPIRY_DATE""")

      val parameterMap = oqlRequest.createParameterMap()
      // The cutoff is now minus the duration in milliseconds; a one-day duration subtracts
      // 86,400,000 ms.
      parameterMap.put("EXPIRY_DATE", new Date(System.currentTimeMillis() - expiryDuration.toMillis))
      oqlRequest.setParameters(parameterMap)

      val history = core.retrieveOQLDataTable(context, oqlRequest).getRows.asScala.map { row =>
        schemeManager.getInstance(context, row)
      }

      try {
        core.delete(context, history.asJava)
      } catch {
        // deletion failures are ignored
        case _: ConnectionBusException => ()
      }
    })

}
