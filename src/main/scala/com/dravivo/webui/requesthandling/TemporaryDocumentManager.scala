/*
 * Creates file documents tagged with a fixed marker name and builds a cluster management action
 * that deletes marked documents last changed over a day ago. The action queries by marker and
 * cutoff date, turns the result rows into objects and deletes them in one call.
 */
package com.dravivo.webui.requesthandling

import java.util.Date

import com.dravivo.basis.action.Context
import com.dravivo.basis.action.system.{ClusterManagementAction, ManagementAction}
import com.dravivo.basis.component.InternalCore
import com.dravivo.basis.connectionbus.ConnectionBusException
import com.dravivo.basis.objectmanagement.SchemeManager
import com.dravivo.systemwideinterfaces.core.{IContext, IDravivoObject}

import scala.concurrent.duration._
import scala.jdk.CollectionConverters._

object TemporaryDocumentManager {

  private val CHANGED_DATE_EXPIRATION_DURATION = 1.day
  val SYNC_MARKER = "__sync__"

  def createTemporaryDocument(core: InternalCore, context: Context): IDravivoObject = {
    val privateFileDocument = core.instantiate(context, "System.PrivateFileDocument")
    // The marker name is what the cleanup query matches on.
    privateFileDocument.setValue(context, "Name", SYNC_MARKER)
    privateFileDocument
  }

  def deleteExpired(core: InternalCore, schemeManager: SchemeManager): ManagementAction = {

    ClusterManagementAction(core, "CleanupTmpDocuments", "cleanup temporary file documents", (context: IContext) => {
      val oqlRequest = core.createOQLTextGetRequest
      oqlRequest.setQuery(
        s"""SELECT *
         FROM System.PrivateFileDocument
         WHERE
             Name = '$SYNC_MARKER'
             and changedDate < $$ONE_DAY_AGO""")
      val parameterMap = oqlRequest.createParameterMap()
      // The cutoff is now minus one day: a run at noon matches documents last changed before noon
      // the day before.
      parameterMap.put("ONE_DAY_AGO", new Date(System.currentTimeMillis() - CHANGED_DATE_EXPIRATION_DURATION.toMillis))
      oqlRequest.setParameters(parameterMap)
      val docs = core.retrieveOQLDataTable(context, oqlRequest).getRows.asScala.map(row => {
        schemeManager.getInstance(context, row)
      })
      try {
        // A ConnectionBusException from the delete is swallowed so the action still ends normally,
        // and other exceptions propagate.
        core.delete(context, docs.asJava)
      } catch {
        // failed deletes are ignored here
        case _: ConnectionBusException => {}
      }

      ()
    })
  }

}
