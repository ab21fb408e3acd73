/*
 * Implements the created-guid store on top of the core's object API. createGuidObject instantiates
 * a System.OfflineCreatedGuids object and writes the id into its Guid attribute as decimal text.
 * The retrieval methods query that attribute using the same formatting, so a guid written here is
 * found again through its identifier's toLong. deleteExpired wraps an OQL query and a bulk delete
 * in a cluster management action.
 */
package com.dravivo.webui.actions.client.offline.internal

import com.dravivo.basis.action.system.ClusterManagementAction
import com.dravivo.basis.action.system.ManagementAction
import com.dravivo.basis.component.InternalCore
import com.dravivo.basis.component.LocalComponent
import com.dravivo.basis.connectionbus.ConnectionBusException
import com.dravivo.basis.objectmanagement.DravivoIdentifier
import com.dravivo.basis.objectmanagement.SchemeManager
import com.dravivo.systemwideinterfaces.core.IContext
import com.dravivo.systemwideinterfaces.core.IDravivoIdentifier
import com.dravivo.systemwideinterfaces.core.IDravivoObject

import java.util.Date
import scala.concurrent.duration.Duration
import scala.jdk.CollectionConverters.BufferHasAsJava
import scala.jdk.CollectionConverters.ListHasAsScala

object CreatedGuidsManagerImpl extends CreatedGuidsManager {

  override def createGuidObject(core: InternalCore, context: IContext, id: Long): IDravivoObject = {
    val createdGuidDravivoObj = core.instantiate(context, "System.OfflineCreatedGuids")
    // The id is stored as decimal text, so id 42 becomes "42". The lookups below format
    // identifiers the same way, which is what lets them match.
    createdGuidDravivoObj.setValue(context, "Guid", java.lang.Long.toString(id))
    createdGuidDravivoObj
  }

  override def retrieveCreatedGuidObjects(
      core: InternalCore,
      context: IContext,
      offlineIdentifiers: Iterable[IDravivoIdentifier]
  ): Seq[IDravivoObject] =
    // flatMap drops identifiers that have no matching record, so the result can be shorter than
    // the input. The order follows the input.
    offlineIdentifiers
      .flatMap(c => retrieveCreatedGuidObject(core, context, java.lang.Long.toString(c.toLong)))
      .toSeq

  override def retrieveCreatedGuidObject(core: InternalCore, context: IContext, guid: String): Option[IDravivoObject] =
    // If several records share the guid, only the first one the query returns is used. If none
    // matches, the result is None.
    core.retrieveXPathQuery(context, "//%s[%s='%s']".format("System.OfflineCreatedGuids", "Guid", guid)).asScala.headOption

  override def getGuidFromCreatedGuidObject(
      component: LocalComponent,
      context: IContext,
      createdGuidObject: IDravivoObject
  ): IDravivoIdentifier =
    // Reverses createGuidObject: the stored decimal text is cast to String and parsed into an
    // identifier by the component's scheme manager.
    DravivoIdentifier.of(createdGuidObject.getValue(context, "Guid").asInstanceOf[String], component.schemeManager)

  override def deleteExpired(
      core: InternalCore,
      schemeManager: SchemeManager,
      expiryDuration: Duration
  ): ManagementAction =
    ClusterManagementAction(
      core = core,
      name = "CleanupOfflineGUIDs",
      description = "cleanup created offline GUIDs",
      action = context => {
        // The query and the cutoff are built inside the action, so each run computes its own
        // cutoff from the current time.
        val oqlRequest = core.createOQLTextGetRequest
        // The doubled $$ escapes the interpolator, leaving the literal placeholder $EXPIRY_DATE
        // that is bound below.
        oqlRequest.setQuery(
          s"""SELECT *
         FROM System.OfflineCreatedGuids
         WHERE
            createdDate < $$EXPIRY_DATE"""
        )
        val parameterMap = oqlRequest.createParameterMap
        // The cutoff is now minus the duration. With a 7-day duration, records whose createdDate
        // lies more than 7 days before the run are selected.
        parameterMap.put("EXPIRY_DATE", new Date(System.currentTimeMillis - expiryDuration.toMillis))
        oqlRequest.setParameters(parameterMap)

        val guids = core.retrieveOQLDataTable(context, oqlRequest).getRows.asScala
          .map(dataRow => {
            // Each result row is turned back into an object so the rows can be passed to
            // core.delete together.
            schemeManager.getInstance(context, dataRow)
          })

        try {
          core.delete(context, guids.asJava)
        } catch {
          // A ConnectionBusException is swallowed, so the action still completes normally. Other
          // exceptions propagate.
          case _: ConnectionBusException => // ignored
        }
      }
    )
}
