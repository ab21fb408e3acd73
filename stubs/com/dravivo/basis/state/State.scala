// Stand-in for the host's per-context object state: the objects a context creates, changes, commits,
// deletes and rolls back, and the references set between objects, told to the registered listeners.
package com.dravivo.basis.state

import com.dravivo.systemwideinterfaces.core.{IDravivoIdentifier, IDravivoObject}

trait StateListener {
  def onCreate(obj: IDravivoObject): Unit
  def onChange(obj: IDravivoObject): Unit
  def onCommit(id: IDravivoIdentifier): Unit
  def onUndoCommit(obj: IDravivoObject): Unit
  def onDelete(id: IDravivoIdentifier): Unit
  def onUndoDelete(obj: IDravivoObject): Unit
  def onRollback(id: IDravivoIdentifier): Unit
  /** A reference of the object (id) to the other one is set. */
  def connect(id: IDravivoIdentifier, otherId: IDravivoIdentifier): Unit
}

class InternalState {
  /** The objects this context created, changed or got from the client, by id. */
  val objects = scala.collection.concurrent.TrieMap.empty[Long, com.dravivo.basis.objectmanagement.DravivoObject]
  private val listeners = new java.util.concurrent.CopyOnWriteArrayList[StateListener]()
  def registerStateListener(listener: StateListener): Unit = listeners.add(listener)
  def notify(event: StateListener => Unit): Unit = listeners.forEach(l => event(l))
}
