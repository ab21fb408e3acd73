// Stand-in for the host's domain-model metadata: an entity with its attributes (meta primitives), its associations
// and its generalization, as the model store reads them from the model file's domain model.
package com.dravivo.systemwideinterfaces.core.meta

trait IMetaObject {
  def getName: String
  def getModuleName: String = getName.takeWhile(_ != '.')
  def getSuperName: Option[String]
  def getSuperObject: IMetaObject
  def isPersistable: Boolean
  def getMetaPrimitive(name: String): IMetaPrimitive
  def getMetaPrimitives: java.util.Collection[_ <: IMetaPrimitive]
  def getDeclaredMetaPrimitives: java.util.Collection[_ <: IMetaPrimitive]
  /** Associations declared on this entity where it is the parent (owner) side, resp. the child side. */
  def getDeclaredMetaAssociationsParent: java.util.List[_ <: IMetaAssociation]
  def getDeclaredMetaAssociationsChild: java.util.List[_ <: IMetaAssociation]
  def getMetaAssociationsParent: java.util.List[_ <: IMetaAssociation]
  def getMetaAssociationsChild: java.util.List[_ <: IMetaAssociation]
  def getMetaAssociationParent(name: String): IMetaAssociation
  def getMetaAssociationChild(name: String): IMetaAssociation
  /** True if this entity is `superObject` or a specialization of it. */
  def isSubClassOf(superObject: IMetaObject): Boolean
  def isSubClassOf(superName: String): Boolean
}
