// Stand-in for the host's domain-model metadata: an entity with its attributes (meta primitives), its associations
// and its generalization, as the model store reads them from the model file's domain model.
package com.dravivo.systemwideinterfaces.core.meta

trait IMetaObject {
  def getName: String
  def isPersistable: Boolean
  /** An entity whose objects (and file contents) another system keeps; the sample app has none. */
  def isRemoteFileEntity: Boolean = false
  def getMetaPrimitive(name: String): IMetaPrimitive
  def getMetaPrimitives: java.util.Collection[_ <: IMetaPrimitive]
  /** Associations declared on this entity where it is the parent (owner) side, resp. the child side. */
  def getDeclaredMetaAssociationsParent: java.util.List[_ <: IMetaAssociation]
  def getDeclaredMetaAssociationsChild: java.util.List[_ <: IMetaAssociation]
  def getMetaAssociationsParent: java.util.List[_ <: IMetaAssociation]
  def getMetaAssociationParent(name: String): IMetaAssociation
  def getMetaAssociationChild(name: String): IMetaAssociation
  /** True if this entity is `superObject` or a specialization of it. */
  def isSubClassOf(superObject: IMetaObject): Boolean
  def isSubClassOf(superName: String): Boolean
  /** The access rules of the entity (inherited ones included): which user roles may create, delete, read and write. */
  def getAccessRules: Seq[AccessRule]
  /** The data validation rules of the entity's attributes (inherited ones included). */
  def getValidationRules: Seq[ValidationRule]
  /** A sudo context, or one whose user has a role that some access rule names. */
  def hasMetaDataAccess(context: com.dravivo.systemwideinterfaces.core.IContext): Boolean =
    context.isSudo || getAccessRules.exists(_.appliesTo(context))
}

/** Member names None means all members. */
case class AccessRule(roles: Set[String], create: Boolean, delete: Boolean, read: Option[Set[String]], write: Option[Set[String]]) {
  def appliesTo(context: com.dravivo.systemwideinterfaces.core.IContext): Boolean = {
    val userRoles = context.getSession.getUserRolesNames
    roles.exists(userRoles.contains)
  }
}

/** A rule an attribute's value must keep on commit: "Required", "MaxLength" (value: the length) or "Unique". */
case class ValidationRule(attribute: String, rule: String, message: String, value: Option[String])
