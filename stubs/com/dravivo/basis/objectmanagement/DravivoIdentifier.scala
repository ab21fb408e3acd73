// Stand-in for the host's object identifier: a long whose top 16 bits give the entity and the rest the object.
package com.dravivo.basis.objectmanagement

import com.dravivo.basis.component.LocalComponent
import com.dravivo.systemwideinterfaces.core.IDravivoIdentifier

class DravivoIdentifier(component: LocalComponent, id: Long) extends IDravivoIdentifier {
  def this(component: LocalComponent, guid: String) = this(component, guid.toLong)
  def toLong: Long = id
  def getEntityId: Short = (id >>> 48).toShort
  def getObjectType: String = component.core.objectStore.entityById(getEntityId).getName
  def getObject: com.dravivo.systemwideinterfaces.core.IDravivoObject = component.core.retrieveId(component.core.createSystemContext(), this)
  override def toString: String = id.toString
  override def equals(other: Any): Boolean = other match {
    case o: IDravivoIdentifier => o.toLong == id
    case _ => false
  }
  override def hashCode(): Int = java.lang.Long.hashCode(id)
}

object DravivoIdentifier {
  /** The identifier written as a decimal number. */
  def of(guid: String, schemeManager: SchemeManager): IDravivoIdentifier = schemeManager.core.createDravivoIdentifier(guid)
}
