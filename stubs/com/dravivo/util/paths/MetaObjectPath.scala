// Stand-in for the host's path utilities. A meta object path is an entity followed by association/entity steps:
// "Mod.Order/Mod.Order_Customer/Mod.Customer". An attribute path adds the attribute as its last segment, plain
// ("Name") or qualified with its entity ("Mod.Customer.Name", "System.Image.FileID"); a path of only an attribute
// has no meta object path.
package com.dravivo.util.paths

import com.dravivo.core.component.ICore
import com.dravivo.systemwideinterfaces.core.meta.IMetaPrimitive

import scala.jdk.CollectionConverters._

case class MetaObjectPathStep(associationName: String, metaObjectName: String) {
  def getAssociationName: String = associationName
  def getMetaObjectName: String = metaObjectName
}

case class MetaObjectPath(startMetaObjectName: String, steps: List[MetaObjectPathStep]) {
  def this(path: String) = this(MetaObjectPath.start(path), MetaObjectPath.parseSteps(path))

  def isReferencePath: Boolean = steps.nonEmpty
  def endMetaObjectName: String = steps.lastOption.map(_.metaObjectName).getOrElse(startMetaObjectName)
  /** The path without its end entity: "A/Assoc/B" gives "A/Assoc"; a path without steps gives "". */
  def allButEndMetaObjectName: String = if (steps.isEmpty) "" else (startMetaObjectName :: steps.init.flatMap(s => List(s.associationName, s.metaObjectName)) ::: List(steps.last.associationName)).mkString("/")

  def getStartMetaObjectName: String = startMetaObjectName
  def getEndMetaObjectName: String = endMetaObjectName
  def getAllButEndMetaObjectName: String = allButEndMetaObjectName
  def getSteps: java.util.List[MetaObjectPathStep] = steps.asJava

  override def toString: String = (startMetaObjectName :: steps.flatMap(s => List(s.associationName, s.metaObjectName))).mkString("/")
}

object MetaObjectPath {
  def apply(path: String): MetaObjectPath = new MetaObjectPath(path)

  private def start(path: String): String = path.split("/", -1).head

  private def parseSteps(path: String): List[MetaObjectPathStep] = {
    val segments = path.split("/", -1).toList.tail
    if (segments.size % 2 != 0) throw new IllegalArgumentException("Invalid meta object path '" + path + "'")
    segments.grouped(2).map { case List(association, entity) => MetaObjectPathStep(association, entity) }.toList
  }
}

case class AttributePath(path: String) {
  private val lastSlash = path.lastIndexOf('/')
  private val qualifiedAttribute = path.substring(lastSlash + 1)

  val metaObjectPath: Option[MetaObjectPath] = if (lastSlash < 0) None else Some(MetaObjectPath(path.substring(0, lastSlash)))
  val attributeName: String = qualifiedAttribute.substring(qualifiedAttribute.lastIndexOf('.') + 1)

  def getMetaObjectPath: MetaObjectPath = metaObjectPath.orNull
  def getAttributeName: String = attributeName

  def getMetaPrimitive(core: ICore): IMetaPrimitive =
    core.getMetaObject(metaObjectPath.map(_.endMetaObjectName).getOrElse(
      throw new IllegalArgumentException("Attribute path '" + path + "' names no entity"))).getMetaPrimitive(attributeName)

  /** The path as the client names it: without the start entity unless `withStartEntity`, e.g. "Assoc/Entity/Attr". */
  def getClientPath(withStartEntity: Boolean): String = metaObjectPath match {
    case Some(p) if !withStartEntity => (p.steps.flatMap(s => List(s.associationName, s.metaObjectName)) :+ attributeName).mkString("/")
    case Some(p) => p.toString + "/" + attributeName
    case None => attributeName
  }

  override def toString: String = path
}
