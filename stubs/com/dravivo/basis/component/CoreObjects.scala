// Stand-in for the host core's object operations: create, change, commit, delete, roll back and retrieve objects,
// with the context's state (the objects it made or got from the client) before the database, and entity access
// rules for contexts that are not sudo.
package com.dravivo.basis.component

import java.util

import scala.jdk.CollectionConverters._
import scala.util.Using

import com.dravivo.basis.action.Context
import com.dravivo.basis.objectmanagement.{DravivoIdentifier, DravivoObject, ObjectStore}
import com.dravivo.basis.session.UserSession
import com.dravivo.basis.state.{InternalState, StateListener}
import com.dravivo.core.objectmanagement.member.{DravivoObjectReference, DravivoObjectReferenceSet}
import com.dravivo.systemwideinterfaces.core.{IContext, IDravivoIdentifier, IDravivoObject, UserException}
import com.dravivo.systemwideinterfaces.core.meta.IMetaObject
import com.dravivo.systemwideinterfaces.core.meta.IMetaPrimitive.PrimitiveType

trait CoreObjects { this: InternalCore =>
  lazy val objectStore = new ObjectStore(component)
  lazy val fileStorage = new com.dravivo.basis.objectmanagement.FileStorage(objectStore)

  protected def stateOf(context: IContext): Option[InternalState] = context match {
    case c: Context => Some(c.internalState)
    case _ => None
  }
  private def tell(context: IContext)(event: StateListener => Unit): Unit = stateOf(context).foreach(_.notify(event))

  private def security(message: String) = new UserException(UserException.ExceptionCategory.Security, message)
  private def allowed(context: IContext, meta: IMetaObject)(right: com.dravivo.systemwideinterfaces.core.meta.AccessRule => Boolean) =
    context.isSudo || meta.getAccessRules.exists(r => r.appliesTo(context) && right(r))

  def instantiate(context: IContext, entity: String): IDravivoObject = {
    val meta = getMetaObject(entity)
    if (!allowed(context, meta)(_.create)) throw security(s"Creating an object of '$entity' is not allowed for user '${context.getSession.getUserName}'")
    val obj = component.schemeManager().getInstance(context, entity)
    obj.setId(new DravivoIdentifier(component, objectStore.nextId(entity)))
    tell(context)(_.onCreate(obj))
    obj
  }

  /**
   * Sets members from their text values (ids for references, comma-separated ids for reference sets); values that
   * are no value of their member's type are a data validation of the object.
   */
  def change(context: IContext, obj: IDravivoObject, changes: util.Map[String, String]): Unit = {
    val o = obj.asInstanceOf[DravivoObject]
    val invalid = new com.dravivo.core.objectmanagement.DataValidationInfo(o.getId().toLong)
    changes.asScala.foreach { case (name, value) =>
      val member = o.getMember(context, name)
      if (!member.hasWriteAccess(context)) throw security(s"No write access to member '$name' of '${o.getType}'")
      try member.parseValueFromString(context, value)
      catch { case _: IllegalArgumentException | _: ArithmeticException => invalid.addError(name, s"'$value' is not a valid value.") }
    }
    stateOf(context).foreach(_.objects.put(o.getId().toLong, o))
    tell(context)(_.onChange(o))
    if (!invalid.errorFields().isEmpty) throw new UserException(invalid)
  }

  def commit(context: IContext, obj: IDravivoObject): IDravivoObject = commit(context, util.List.of(obj)).asScala.headOption.orNull

  /** Validates and stores the objects in one transaction; a failed validation throws its UserException. */
  def commit(context: IContext, objects: util.List[IDravivoObject]): util.List[IDravivoObject] = {
    val objs = objects.asScala.toSeq.map(_.asInstanceOf[DravivoObject]).filterNot(_.isDeleted)
    objs.foreach(o => validate(context, o))
    val auto = autoCommitted(context, objs)
    val now = new java.util.Date()
    Using.resource(objectStore.connection()) { c =>
      c.setAutoCommit(false)
      (objs ++ auto).filter(_.getMetaObject.isPersistable).foreach { o =>
        o.getMetaObject.getMetaPrimitives.asScala.foreach { p =>
          val member = o.members.get(p.getName)
          if (p.getType == PrimitiveType.AutoNumber && member.getValue(context) == null)
            member.setValueObject(context, java.lang.Long.valueOf(objectStore.nextAutoNumber()))
          if (p.getName == "changedDate" || (p.getName == "createdDate" && o.isNew)) member.setValueObject(context, now)
        }
        objectStore.save(c, o)
      }
      c.commit()
    }
    (objs ++ auto).foreach { o =>
      o.markCommitted()
      tell(context)(_.onCommit(o.getId()))
    }
    context.getSession match {
      case session: UserSession =>
        session.removeAutoCommittedObjects(objs)
        session.addAutoCommittedObjects(auto)
      case _ =>
    }
    objs.asJava.asInstanceOf[util.List[IDravivoObject]]
  }

  /** The new objects of the context that the objects refer to, not committed with them: committed too (auto-committed). */
  private def autoCommitted(context: IContext, objs: Seq[DravivoObject]): Seq[DravivoObject] = {
    val ids = objs.flatMap(_.members.values.asScala.toSeq.flatMap {
      case r: DravivoObjectReference => Option(r.getValue(context)).toSeq
      case s: DravivoObjectReferenceSet => Option(s.getValue(context)).toSeq.flatMap(_.asScala)
      case _ => Nil
    }).map(_.toLong).distinct
    ids.flatMap(id => stateOf(context).flatMap(_.objects.get(id))).filter(o => o.isNew && !o.isDeleted && !objs.contains(o))
  }

  /** The data validation rules of the object's entity that its values break, as a UserException. */
  def validate(context: IContext, obj: IDravivoObject): Unit = {
    val info = new com.dravivo.core.objectmanagement.DataValidationInfo(obj.getId().toLong)
    obj.getMetaObject.getValidationRules.foreach { rule =>
      val value = obj.getValue(context, rule.attribute)
      val broken = rule.rule match {
        case "Required" => value == null || value.toString.isEmpty
        case "MaxLength" => value != null && value.toString.length > rule.value.get.toInt
        case "Unique" => value != null && Using.resource(objectStore.connection())(c => objectStore.tablesOf(obj.getType).exists(e =>
          objectStore.querySet(c, s"SELECT ID FROM ${objectStore.tableName(e.getName)} WHERE ${objectStore.columnName(rule.attribute)} = ? AND ID <> ?",
            value, obj.getId().toLong).nonEmpty))
        case other => throw new IllegalStateException("Unknown validation rule " + other)
      }
      if (broken && !info.errorFields().containsKey(rule.attribute)) info.addError(rule.attribute, rule.message)
    }
    if (!info.errorFields().isEmpty) throw new UserException(info)
  }

  def delete(context: IContext, obj: IDravivoObject): Boolean = {
    val o = obj.asInstanceOf[DravivoObject]
    if (!allowed(context, o.getMetaObject)(_.delete)) throw security(s"Deleting objects of '${o.getType}' is not allowed for user '${context.getSession.getUserName}'")
    if (!o.isNew) Using.resource(objectStore.connection())(c => objectStore.remove(c, o))
    o.isDeleted = true
    stateOf(context).foreach(_.objects.remove(o.getId().toLong))
    tell(context)(_.onDelete(o.getId()))
    true
  }

  def delete(context: IContext, objects: util.List[_ <: IDravivoObject]): Boolean = objects.asScala.forall(delete(context, _))

  def rollback(context: IContext, obj: IDravivoObject): IDravivoObject = {
    val o = obj.asInstanceOf[DravivoObject]
    o.rollbackValues()
    stateOf(context).foreach(_.objects.remove(o.getId().toLong))
    tell(context)(_.onRollback(o.getId()))
    o
  }

  def retrieveId(context: IContext, id: IDravivoIdentifier): IDravivoObject =
    retrieveIdList(context, util.List.of(id)).asScala.headOption.orNull

  /** The objects with these ids that the context may see, in the order of the ids. */
  def retrieveIdList(context: IContext, ids: util.List[IDravivoIdentifier]): util.List[IDravivoObject] = {
    val wanted = ids.asScala.toSeq.map(_.toLong).distinct
    val inState = stateOf(context).map(s => wanted.flatMap(id => s.objects.get(id).filterNot(_.isDeleted).map(id -> _)).toMap).getOrElse(Map.empty)
    val stored = Using.resource(objectStore.connection())(c => objectStore.load(c, wanted.filterNot(inState.contains)))
      .map(o => o.getId().toLong -> o).toMap
    wanted.flatMap(id => inState.get(id).orElse(stored.get(id)))
      .filter(o => o.getMetaObject.hasMetaDataAccess(context)).asJava.asInstanceOf[util.List[IDravivoObject]]
  }

  /** Like retrieveIdList, sorted on the attributes of the sort map (name to "asc" or "desc") and paged; amount -1 is all. */
  def retrieveIdList(context: IContext, ids: util.List[IDravivoIdentifier], amount: Int, offset: Int,
                     sort: util.Map[String, String]): util.List[IDravivoObject] = {
    val objects = retrieveIdList(context, ids).asScala.toSeq
    val sorted = sort.asScala.toSeq.reverse.foldLeft(objects) { case (objs, (attribute, direction)) =>
      val ordered = objs.sortWith((a, b) => compareValues(a.getValue(context, attribute), b.getValue(context, attribute)) < 0)
      if (direction.equalsIgnoreCase("desc")) ordered.reverse else ordered
    }
    val page = sorted.drop(offset max 0)
    (if (amount >= 0) page.take(amount) else page).asJava
  }

  def compareValues(a: AnyRef, b: AnyRef): Int = (a, b) match {
    case (null, null) => 0
    case (null, _) => -1
    case (_, null) => 1
    case (x: Comparable[AnyRef] @unchecked, y) => x.compareTo(y)
    case (x, y) => x.toString.compareTo(y.toString)
  }

  def retrieveXPathQuery(context: IContext, xpath: String): util.List[IDravivoObject] =
    retrieveXPathQuery(context, xpath, 0, 0, new util.LinkedHashMap[String, String]())

  /** The objects matching the XPath, sorted on attributes (name to "asc" or "desc") and paged; amount 0 or less is all. */
  def retrieveXPathQuery(context: IContext, xpath: String, amount: Int, offset: Int, sort: util.Map[String, String]): util.List[IDravivoObject] =
    retrieveIdList(context, xpathIds(context, xpath, amount, offset, sort).map(createDravivoIdentifier).asJava)

  def xpathIds(context: IContext, xpath: String, amount: Int, offset: Int, sort: util.Map[String, String]): Seq[Long] = {
    val query = new com.dravivo.basis.objectmanagement.XPath(objectStore, context).parse(xpath)
    if (!query.entity.hasMetaDataAccess(context)) Nil
    else {
      val order = (sort.asScala.toSeq.map { case (attribute, direction) =>
        if (query.entity.getMetaPrimitive(attribute) == null) throw new com.dravivo.basis.objectmanagement.XPathException(s"Cannot sort on '$attribute'")
        s"${query.alias}.${objectStore.columnName(attribute)} ${if (direction.equalsIgnoreCase("desc")) "DESC" else "ASC"}"
      } :+ s"${query.alias}.ID").mkString(", ")
      val paging = (if (amount > 0) s" LIMIT $amount" else "") + (if (offset > 0) s" OFFSET $offset" else "")
      Using.resource(objectStore.connection())(c => objectStore.querySet(c,
        s"SELECT ${query.alias}.ID FROM ${query.from} WHERE ${query.where} ORDER BY $order$paging", query.params: _*))
    }
  }

  /** How many objects match the XPath. */
  def retrieveXPathQueryCount(context: IContext, xpath: String): Long = {
    val query = new com.dravivo.basis.objectmanagement.XPath(objectStore, context).parse(xpath)
    if (!query.entity.hasMetaDataAccess(context)) 0L
    else Using.resource(objectStore.connection())(c => objectStore.querySet(c,
      s"SELECT COUNT(*) FROM ${query.from} WHERE ${query.where}", query.params: _*).head)
  }

  private val virtualAttributes = scala.collection.concurrent.TrieMap.empty[String, (IContext, IDravivoObject) => AnyRef]

  /** App code that computes a virtual attribute, by its qualified name "Module.Entity/Attribute". */
  def registerVirtualAttribute(qualifiedName: String, compute: (IContext, IDravivoObject) => AnyRef): Unit =
    virtualAttributes.put(qualifiedName, compute)

  /** The value of a virtual attribute of the object; an object retrieved partially has nothing to compute it from. */
  def computeVirtualAttribute(context: IContext, obj: DravivoObject, attribute: com.dravivo.systemwideinterfaces.core.meta.IMetaPrimitive): AnyRef = {
    if (obj.isPartial) throw new com.dravivo.systemwideinterfaces.DravivoRuntimeException("System.CalculatedValues are not supported in partial retrieves.")
    val name = attribute.getParent.getName + "/" + attribute.getName
    virtualAttributes.getOrElse(name, throw new IllegalStateException(s"Virtual attribute '$name' has no implementation"))(context, obj)
  }

  /** The objects over an association: those it holds (reverse false) or those holding the object (reverse true). */
  def retrieveByPath(context: IContext, obj: IDravivoObject, path: String, entity: String, isReverse: Boolean): util.List[IDravivoObject] = {
    val association = getMetaAssociation(path)
    val ids: Seq[Long] = if (!isReverse) obj.asInstanceOf[DravivoObject].getMember(context, path) match {
      case r: DravivoObjectReference => Option(r.getValue(context)).map(_.toLong).toSeq
      case s: DravivoObjectReferenceSet => s.getValue(context).asScala.map(_.toLong).toSeq
      case _ => Nil
    } else Using.resource(objectStore.connection()) { c =>
      val id = obj.getId().toLong
      if (association.isReferenceSet) objectStore.querySet(c, s"SELECT PARENT FROM ${objectStore.setTableName(association)} WHERE CHILD = ?", id)
      else objectStore.tablesOf(association.getParent.getName).flatMap(e => objectStore.querySet(c,
        s"SELECT ID FROM ${objectStore.tableName(e.getName)} WHERE ${objectStore.columnName(path)} = ?", id))
    }
    val result = retrieveIdList(context, ids.map(createDravivoIdentifier).asJava).asScala
    result.filter(o => entity == null || o.getMetaObject.isSubClassOf(entity)).asJava
  }
}
