package com.dravivo.webui.state

import com.dravivo.systemwideinterfaces.core.{IContext, IDravivoIdentifier, IDravivoObject}

/**
 * The objects of one client request: those the client sent and those the request touched, with what happened
 * to them, for the answer's state.
 */
trait ClientState {
  def importState(objects: Seq[IDravivoObject]): Unit
  def allObjects(): Seq[IDravivoObject]
  def retrieveFromStateOrElse(context: IContext, ids: Seq[Long])(orElse: Seq[Long] => Seq[IDravivoObject]): Seq[IDravivoObject]
  def getFromState(id: Long): Option[IDravivoObject]
  def markAsCommitted(ids: Seq[Long]): Unit
  def markAsDeleted(ids: Seq[Long]): Unit
  def markAsRolledBack(ids: Seq[Long]): Unit
  def markAsUpdated(ids: List[IDravivoIdentifier]): Unit
  def getCommittedIds: Seq[Long]
  def getRollbackedIds: Seq[Long]
  def getDeletedIds: Seq[Long]
  def getUpdatedIds: List[IDravivoIdentifier]
  def addResultObjects(objects: Seq[IDravivoObject]): Unit
  def getResultObjects: Seq[IDravivoObject]
  def getCreatedStateIds: Seq[Long]
  def connect(id: IDravivoIdentifier, otherId: IDravivoIdentifier): Unit
  def calculateIdsIrrelevantToClient(): Set[Long]
}
