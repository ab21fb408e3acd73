/*
 * Tracks the objects a client session has seen, split by whether their meta object is persistable,
 * and updates that store from listener callbacks for create, change, commit, rollback, delete and
 * the undo events. Separately it records ids marked as committed, rolled back, deleted or updated,
 * plus result objects and links between ids, all in concurrent collections. Retrieval serves ids
 * from the store and falls back to a caller-supplied loader for the rest, after refreshing access
 * rules for committed objects. The created ids and id links feed calculateIdsIrrelevantToClient.
 */
package com.dravivo.webui.state

import com.dravivo.basis.state.StateListener
import com.dravivo.systemwideinterfaces.core.{IContext, IDravivoIdentifier, IDravivoObject}

import java.util
import java.util.concurrent.ConcurrentHashMap
import scala.collection.mutable
import scala.jdk.CollectionConverters._

class ClientStateImpl(feedbackIds: () => Set[Long])
  extends ClientState with StateListener {
  /**
   * Without a feedback source, no created id is excluded in calculateIdsIrrelevantToClient.
   */
  private[state] def this() = {
    this(() => Set.empty)
  }

  private val peState: mutable.Map[Long, IDravivoObject] = new ConcurrentHashMap[Long, IDravivoObject]().asScala

  private val npeState: mutable.Map[Long, IDravivoObject] = new ConcurrentHashMap[Long, IDravivoObject]().asScala

  private val resultObjects: mutable.Set[IDravivoObject] = util.concurrent.ConcurrentHashMap.newKeySet[IDravivoObject]().asScala

  private val committedIds: mutable.Set[Long] = util.concurrent.ConcurrentHashMap.newKeySet[Long]().asScala

  private val rollbackedIds: mutable.Set[Long] = util.concurrent.ConcurrentHashMap.newKeySet[Long]().asScala

  private val deletedIds: mutable.Set[Long] = util.concurrent.ConcurrentHashMap.newKeySet[Long]().asScala

  private val updatedIds: mutable.Set[IDravivoIdentifier] = util.concurrent.ConcurrentHashMap.newKeySet[IDravivoIdentifier]().asScala

  private[state] val createdIds: mutable.Set[Long] = util.concurrent.ConcurrentHashMap.newKeySet[Long]().asScala

  private[state] var connector = new Connector[Long]()

  override def importState(objects: Seq[IDravivoObject]): Unit = {
    objects.foreach(store)
  }

  private def store(obj: IDravivoObject): Unit = {
    // Persistable objects go to peState and all others to npeState; storing again under the same
    // id replaces the earlier object.
    val state = if (obj.getMetaObject.isPersistable) peState else npeState
    state.put(obj.getId.toLong, obj)
  }

  override def allObjects: Seq[IDravivoObject] = peState.values.toList ::: npeState.values.toList

  override def retrieveFromStateOrElse(context: IContext, ids: Seq[Long])
                                      (orElse: Seq[Long] => Seq[IDravivoObject]): Seq[IDravivoObject] = {
    refreshAccessRules(context)
    val idsWithObject = ids.map { id =>
      (id, getFromState(id))
    }
    val idsNotInState = idsWithObject.collect { case (id, None) => id }
    val objsNotInState = if (idsNotInState.nonEmpty) {
      orElse(idsNotInState).map { o =>
        o.getId.toLong -> o
      }.toMap
    } else {
      Map.empty[Long, IDravivoObject]
    }
    // Result order follows ids, and an id found neither in state nor among orElse's results is
    // dropped. E.g. ids 1,2,3 with only 2 in state calls orElse(Seq(1,3)); if that returns only
    // object 1, the result is objects 1 and 2.
    idsWithObject.flatMap { case (id, objOption) => objOption.orElse(objsNotInState.get(id)) }
  }

  override def getFromState(id: Long): Option[IDravivoObject] = {
    peState.get(id).orElse(npeState.get(id))
  }

  override def onCreate(obj: IDravivoObject): Unit = {
    store(obj)
    createdIds += obj.getId.toLong
  }

  override def onChange(obj: IDravivoObject): Unit = {
    store(obj)
  }

  override def onCommit(id: IDravivoIdentifier): Unit = {
    // Only the persistable store is cleared, so a non-persistable object stays retrievable after a
    // commit or rollback.
    peState.remove(id.toLong)
  }

  override def onUndoCommit(obj: IDravivoObject): Unit = {
    store(obj)
  }

  override def onDelete(id: IDravivoIdentifier): Unit = {
    delete(id.toLong)
  }

  override def onUndoDelete(obj: IDravivoObject): Unit = {
    store(obj)
  }

  override def onRollback(id: IDravivoIdentifier): Unit = {
    peState.remove(id.toLong)
  }

  private def delete(id: Long): Unit = {
    peState -= id
    npeState -= id
  }

  override def markAsCommitted(ids: Seq[Long]): Unit = {
    // Deletion wins: ids already marked deleted are not recorded as committed, and markAsDeleted
    // also removes them from the committed and rolled-back sets.
    committedIds ++= ids.filterNot(deletedIds.contains)
  }

  override def markAsDeleted(ids: Seq[Long]): Unit = {
    deletedIds ++= ids
    committedIds --= ids
    rollbackedIds --= ids
  }

  override def markAsRolledBack(ids: Seq[Long]): Unit = {
    rollbackedIds ++= ids.filterNot(deletedIds.contains)
  }

  override def markAsUpdated(ids: List[IDravivoIdentifier]): Unit = {
    updatedIds ++= ids
  }

  override def getCommittedIds: Seq[Long] = committedIds.toSeq

  override def getRollbackedIds: Seq[Long] = rollbackedIds.toList

  override def getDeletedIds: Seq[Long] = deletedIds.toList

  override def getUpdatedIds: List[IDravivoIdentifier] = updatedIds.toList

  override def addResultObjects(objects: Seq[IDravivoObject]): Unit = resultObjects ++= objects

  override def getResultObjects: Seq[IDravivoObject] = resultObjects.toList

  override def getCreatedStateIds: Seq[Long] = {
    // Created ids whose object has since left both stores, through delete, commit or rollback, are
    // left out.
    createdIds.filter(id => peState.contains(id) || npeState.contains(id)).toList
  }

  override def connect(id: IDravivoIdentifier, otherId: IDravivoIdentifier): Unit = {
    // connector is replaced by the value connect returns, so the read and the reassignment are
    // synchronized to keep concurrent connects from losing links.
    synchronized {
      connector = connector.connect(id.toLong, otherId.toLong)
    }
  }

  /**
   * Calculates the set of ids that are not considered relevant for the client to persist.
   *
   * These ids are either:
   * a. ids for objects that are never committed because they are merely intermediary, e.g. a temporary helper object which is deleted during the microflow.
   * b. objects that have associations with other new objects, but only with other new objects that are also irrelevant to persist.
   */
  override def calculateIdsIrrelevantToClient(): Set[Long] = {
    val connectorCopy = connector // connector is a var, so take a reference that will not change during this computation.
    val createdIdsWithoutIdsToExclude = (createdIds diff feedbackIds()).toSet
    // Created ids, minus feedback ids, that do not appear among the connector's values.
    val createdIdsWithoutAssociations = createdIdsWithoutIdsToExclude diff connectorCopy.allValues
    val createdIdsAssociatedWithOnlyCreatedIds = connectorCopy.mergeComponentsConsistingOfSomeOrAllProvidedElements(createdIdsWithoutIdsToExclude)
    createdIdsWithoutAssociations ++ createdIdsAssociatedWithOnlyCreatedIds
  }

  private def refreshAccessRules(context: IContext): Unit = {
    // Only committed ids whose object is still in peState are refreshed.
    val objectsToRefreshAccessRules = committedIds.flatMap(peState.get).toList
    context.getSession.getComponent
      .schemeManager
      .refreshObjectAccessRulesWithXpathConstraints(context, objectsToRefreshAccessRules)
  }
}
