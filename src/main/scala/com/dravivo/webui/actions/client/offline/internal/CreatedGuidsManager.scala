/*
 * Declares the operations on System.OfflineCreatedGuids records, each of which stores a guid as
 * text. A record can be created, looked up by guid or by identifiers, converted back to an
 * identifier, or purged once it is older than a given duration.
 */
package com.dravivo.webui.actions.client.offline.internal

import com.dravivo.basis.action.system.ManagementAction
import com.dravivo.basis.component.{InternalCore, LocalComponent}
import com.dravivo.basis.objectmanagement.SchemeManager
import com.dravivo.systemwideinterfaces.core.{IContext, IDravivoIdentifier, IDravivoObject}

import scala.concurrent.duration.Duration

trait CreatedGuidsManager {
  def createGuidObject(core: InternalCore, context: IContext, id: Long): IDravivoObject

  def retrieveCreatedGuidObjects(
      core: InternalCore,
      context: IContext,
      guids: Iterable[IDravivoIdentifier]
  ): Seq[IDravivoObject]

  def retrieveCreatedGuidObject(core: InternalCore, context: IContext, guid: String): Option[IDravivoObject]

  def getGuidFromCreatedGuidObject(
      component: LocalComponent,
      context: IContext,
      createdGuidObject: IDravivoObject
  ): IDravivoIdentifier

  /**
   * This returns an action instead of deleting at once, so the caller decides when and where it
   * runs.
   */
  def deleteExpired(core: InternalCore, schemeManager: SchemeManager, expiryDuration: Duration): ManagementAction
}
