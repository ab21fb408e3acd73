// Stand-in for the host's object identifier (placeholder of the model part: the full one comes with the core
// stand-in). The entity id is the top 16 bits of the 64-bit object id.
package com.dravivo.basis.objectmanagement

import com.dravivo.basis.component.LocalComponent

class DravivoIdentifier(component: LocalComponent, val guid: Long) {
  def toLong: Long = guid
  def getEntityId: Short = (guid >>> 48).toShort
  override def equals(other: Any): Boolean = other match {
    case id: DravivoIdentifier => id.guid == guid
    case _ => false
  }
  override def hashCode: Int = guid.hashCode
  override def toString: String = guid.toString
}
