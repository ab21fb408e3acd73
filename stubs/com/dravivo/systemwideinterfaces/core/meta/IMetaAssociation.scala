// Stand-in for the host's domain-model metadata: an association from its parent (owner) entity to its child entity.
package com.dravivo.systemwideinterfaces.core.meta

trait IMetaAssociation {
  def getName: String
  def getParent(): String
  def getChild(): String
  /** "Reference" or "ReferenceSet". */
  def getType: String
  def isReferenceSet: Boolean = getType == "ReferenceSet"
}
