// Stand-in (TEMPORARY until the model store reads the domain model): entities of the sample app's model file.
package com.dravivo.modelstorage

import scala.jdk.CollectionConverters._
import spray.json._

import com.dravivo.systemwideinterfaces.core.meta._

class TempDomainModel(json: JsObject) {
  private def s(o: JsObject, k: String) = o.fields.get(k).collect { case JsString(v) => v }
  private def arr(o: JsObject, k: String) = o.fields.get(k).collect { case JsArray(v) => v.map(_.asJsObject) }.getOrElse(Vector.empty)

  class Assoc(o: JsObject) extends IMetaAssociation {
    def getName = s(o, "Name").get; def getParent = s(o, "Parent").get; def getChild = s(o, "Child").get
    def getType = s(o, "Type").getOrElse("Reference")
  }
  val associations: Seq[IMetaAssociation] = arr(json, "Associations").map(new Assoc(_))

  class Entity(o: JsObject) extends IMetaObject { self =>
    def getName = s(o, "Name").get
    def getSuperName = s(o, "Generalization")
    def getSuperObject = getSuperName.map(entities).orNull
    def isPersistable = !o.fields.get("Persistable").contains(JsFalse)
    private lazy val declared = arr(o, "Attributes").map { a => new IMetaPrimitive {
      def getName = s(a, "Name").get; def getParent = self; def getType = PrimitiveType.valueOf(s(a, "Type").get)
      def isVirtual = a.fields.get("Virtual").contains(JsTrue); def getEnumeration = null
      def getDefaultValue = s(a, "Default").orNull; def getLength = a.fields.get("Length").collect { case JsNumber(n) => n.toInt }.getOrElse(200)
      def shouldLocalizeDate = true }: IMetaPrimitive }
    def getDeclaredMetaPrimitives = declared.asJava
    def getMetaPrimitives = (Option(getSuperObject).map(_.getMetaPrimitives.asScala.toSeq).getOrElse(Nil) ++ declared).asJava
    def getMetaPrimitive(name: String) = getMetaPrimitives.asScala.find(_.getName == name).orNull
    def getDeclaredMetaAssociationsParent = associations.filter(_.getParent == getName).asJava
    def getDeclaredMetaAssociationsChild = associations.filter(_.getChild == getName).asJava
    def getMetaAssociationsParent = associations.filter(a => isSubClassOf(a.getParent)).asJava
    def getMetaAssociationsChild = associations.filter(a => isSubClassOf(a.getChild)).asJava
    def getMetaAssociationParent(name: String) = getMetaAssociationsParent.asScala.find(_.getName == name).orNull
    def getMetaAssociationChild(name: String) = getMetaAssociationsChild.asScala.find(_.getName == name).orNull
    def getAccessRules: Seq[AccessRule] = arr(o, "AccessRules").map { r =>
      def names(k: String) = r.fields.get(k).collect { case JsArray(v) => v.collect { case JsString(n) => n }.toSet }
      AccessRule(names("Roles").getOrElse(Set.empty), r.fields.get("Create").contains(JsTrue), r.fields.get("Delete").contains(JsTrue),
        names("Read"), names("Write"))
    } ++ Option(getSuperObject).map(_.getAccessRules).getOrElse(Nil)
    def getValidationRules: Seq[ValidationRule] = arr(o, "ValidationRules").map(r =>
      ValidationRule(s(r, "Attribute").get, s(r, "Rule").get, s(r, "Message").getOrElse(""), r.fields.get("Value").map {
        case JsString(v) => v; case other => other.toString })) ++ Option(getSuperObject).map(_.getValidationRules).getOrElse(Nil)
    def isSubClassOf(superObject: IMetaObject) = isSubClassOf(superObject.getName)
    def isSubClassOf(superName: String): Boolean = getName == superName || Option(getSuperObject).exists(_.isSubClassOf(superName))
  }
  val entityList: Seq[IMetaObject] = arr(json, "Entities").map(new Entity(_))
  lazy val entities: Map[String, IMetaObject] = entityList.map(e => e.getName -> e).toMap
}
