// Stand-in for the host's domain-model metadata: an association from its parent (owner) entity to its child entity.
package com.dravivo.systemwideinterfaces.core.meta

trait IMetaAssociation {
  def getName: String
  def getParent(): IMetaObject
  def getChild(): IMetaObject
  def getType: IMetaAssociation.AssociationType
  def isReferenceSet: Boolean = getType == IMetaAssociation.AssociationType.REFERENCESET
}

object IMetaAssociation {
  final class AssociationType private (val name: String) {
    override def toString: String = name
  }
  object AssociationType {
    val REFERENCE = new AssociationType("Reference")
    val REFERENCESET = new AssociationType("ReferenceSet")
    /** The type named in the model file: "Reference" or "ReferenceSet". */
    def of(name: String): AssociationType = if (name == REFERENCESET.name) REFERENCESET else REFERENCE
  }
}
