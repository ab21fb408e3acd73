// Stand-in for the host's domain model: entities, attributes, associations and enumerations read from the model
// file's "DomainModel" part (see ProjectModelStore for the format).
package com.dravivo.modelstorage

import com.dravivo.systemwideinterfaces.core.meta._
import com.dravivo.systemwideinterfaces.core.meta.IMetaPrimitive.PrimitiveType
import spray.json._

import scala.jdk.CollectionConverters._

private[modelstorage] class DomainModel(json: JsObject, textKey: (String, JsValue) => String) {
  private def str(o: JsObject, key: String): Option[String] = o.fields.get(key).collect { case JsString(s) => s }
  private def bool(o: JsObject, key: String): Boolean = o.fields.get(key).contains(JsTrue)
  private def list(o: JsObject, key: String): Vector[JsObject] = o.fields.get(key).collect { case JsArray(a) => a.map(_.asJsObject) }.getOrElse(Vector.empty)

  val enumerations: Map[String, MetaEnumeration] = list(json, "Enumerations").map { e =>
    val name = str(e, "Name").get
    name -> new MetaEnumeration(name, list(e, "Values").map(v => str(v, "Key").get -> textKey(name + "." + str(v, "Key").get, v.fields("Caption"))))
  }.toMap

  val associations: Map[String, MetaAssociation] = list(json, "Associations").map { a =>
    val name = str(a, "Name").get
    name -> new MetaAssociation(name, str(a, "Parent").get, str(a, "Child").get, str(a, "Type").getOrElse("Reference"))
  }.toMap

  /** Entities marked "Owner" keep their owner: each gets a reference "System.owner" to System.User. */
  private val ownerAssociations: Map[String, MetaAssociation] = list(json, "Entities").filter(bool(_, "Owner")).map { e =>
    str(e, "Name").get -> new MetaAssociation("System.owner", str(e, "Name").get, "System.User", "Reference")
  }.toMap

  val entities: Map[String, MetaObject] = list(json, "Entities").map { e =>
    val name = str(e, "Name").get
    name -> new MetaObject(name, str(e, "Generalization"), e.fields.get("Persistable").forall(_ == JsTrue), list(e, "Attributes"),
      list(e, "AccessRules").map { r =>
        def names(k: String) = r.fields.get(k).collect { case JsArray(v) => v.collect { case JsString(n) => n }.toSet }
        AccessRule(names("Roles").getOrElse(Set.empty), bool(r, "Create"), bool(r, "Delete"), names("Read"), names("Write"))
      },
      list(e, "ValidationRules").map(r => ValidationRule(str(r, "Attribute").get, str(r, "Rule").get, str(r, "Message").getOrElse(""),
        r.fields.get("Value").map { case JsString(v) => v; case other => other.toString })))
  }.toMap

  def entity(name: String): MetaObject = entities.getOrElse(name, throw new IllegalArgumentException("Unknown entity '" + name + "'"))

  def isSubClassOf(superName: String, subName: String): Boolean =
    Iterator.iterate(Option(subName))(_.flatMap(n => entities.get(n).flatMap(_.superName))).takeWhile(_.isDefined).exists(_.contains(superName))

  class MetaObject(name: String, val superName: Option[String], persistable: Boolean, attributes: Vector[JsObject],
                   accessRules: Seq[AccessRule], validationRules: Seq[ValidationRule]) extends IMetaObject {
    private lazy val declared: Vector[MetaPrimitive] = attributes.map(a => new MetaPrimitive(this, str(a, "Name").get,
      PrimitiveType.valueOf(str(a, "Type").get), bool(a, "Virtual"), str(a, "Enumeration"), str(a, "Default").orNull,
      a.fields.get("Length").collect { case JsNumber(n) => n.toInt }.getOrElse(200), !a.fields.get("LocalizeDate").contains(JsFalse)))
    private lazy val all: Vector[MetaPrimitive] = superName.map(entity(_).all).getOrElse(Vector.empty) ++ declared
    private def chain: List[MetaObject] = this :: superName.map(entity(_).chain).getOrElse(Nil)

    def getName: String = name
    def isPersistable: Boolean = persistable
    /** The attribute of this name; null when the entity has none. */
    def getMetaPrimitive(attribute: String): IMetaPrimitive = all.find(_.getName == attribute).orNull
    /** The entity's access rules; a specialization without its own has those of its generalization. */
    def getAccessRules: Seq[AccessRule] = if (accessRules.nonEmpty) accessRules else superName.map(entity(_).getAccessRules).getOrElse(Nil)
    def getValidationRules: Seq[ValidationRule] = superName.map(entity(_).getValidationRules).getOrElse(Nil) ++ validationRules
    def getMetaPrimitives: java.util.Collection[MetaPrimitive] = all.asJava
    def getDeclaredMetaAssociationsParent: java.util.List[MetaAssociation] =
      (associations.values.filter(_.getParent.getName == name).toList.sortBy(_.getName) ++ ownerAssociations.get(name)).asJava
    def getDeclaredMetaAssociationsChild: java.util.List[MetaAssociation] = associations.values.filter(_.getChild.getName == name).toList.sortBy(_.getName).asJava
    def getMetaAssociationsParent: java.util.List[MetaAssociation] = chain.flatMap(_.getDeclaredMetaAssociationsParent.asScala).asJava
    def getMetaAssociationsChild: java.util.List[MetaAssociation] = chain.flatMap(_.getDeclaredMetaAssociationsChild.asScala).asJava
    def getMetaAssociationParent(association: String): IMetaAssociation = getMetaAssociationsParent.asScala.find(_.getName == association).orNull
    def getMetaAssociationChild(association: String): IMetaAssociation = getMetaAssociationsChild.asScala.find(_.getName == association).orNull
    def isSubClassOf(superObject: IMetaObject): Boolean = isSubClassOf(superObject.getName)
    def isSubClassOf(superName: String): Boolean = DomainModel.this.isSubClassOf(superName, name)
    override def toString: String = name
  }

  class MetaPrimitive(parent: MetaObject, name: String, primitiveType: PrimitiveType, virtual: Boolean, enumeration: Option[String],
                      defaultValue: String, length: Int, localizeDate: Boolean) extends IMetaPrimitive {
    def getName: String = name
    def getParent: IMetaObject = parent
    def getType: PrimitiveType = primitiveType
    def isVirtual: Boolean = virtual
    def getEnumeration: IMetaEnumeration = enumeration.map(enumerations).orNull
    def getDefaultValue: String = defaultValue
    def shouldLocalizeDate: Boolean = localizeDate
    override def toString: String = parent.getName + "." + name
  }

  class MetaAssociation(name: String, parent: String, child: String, associationType: String) extends IMetaAssociation {
    def getName: String = name
    def getParent(): IMetaObject = entity(parent)
    def getChild(): IMetaObject = entity(child)
    def getType: IMetaAssociation.AssociationType = IMetaAssociation.AssociationType.of(associationType)
    override def toString: String = name
  }

  class MetaEnumeration(name: String, values: Vector[(String, String)]) extends IMetaEnumeration {
    private val enumValues = new java.util.LinkedHashMap[String, IMetaEnumValue]
    values.foreach { case (key, captionKey) =>
      enumValues.put(key, new IMetaEnumValue {
        def getIdentifier: String = key
        def getI18NCaptionKey: String = captionKey
      })
    }
    def getEnumValues: java.util.Map[String, IMetaEnumValue] = java.util.Collections.unmodifiableMap(enumValues)
  }
}
