// Stand-in for the host's runtime objects: an instance of an entity with its member values, the values it had when
// last committed, and its place in the object life cycle (new, committed, deleted).
package com.dravivo.basis.objectmanagement

import java.util

import scala.jdk.CollectionConverters._

import com.dravivo.basis.component.LocalComponent
import com.dravivo.core.objectmanagement.member._
import com.dravivo.systemwideinterfaces.core.{IContext, IDravivoIdentifier, IDravivoObject}
import com.dravivo.systemwideinterfaces.core.meta.{IMetaAssociation, IMetaObject, IMetaPrimitive}
import com.dravivo.systemwideinterfaces.core.meta.IMetaPrimitive.PrimitiveType

class DravivoObject(val component: LocalComponent, metaObject: IMetaObject) extends IDravivoObject with Cloneable {
  private var id: IDravivoIdentifier = _
  @volatile var isNew: Boolean = true
  @volatile var isDeleted: Boolean = false
  /** Made from a data table row that lacks some of its stored attributes. */
  @volatile var isPartial: Boolean = false

  private[dravivo] val members: util.LinkedHashMap[String, DravivoObjectMember[_]] = {
    val m = new util.LinkedHashMap[String, DravivoObjectMember[_]]()
    metaObject.getMetaPrimitives.asScala.foreach(p => m.put(p.getName, DravivoObjectMember.forPrimitive(this, p)))
    metaObject.getMetaAssociationsParent.asScala.foreach { a =>
      m.put(a.getName, if (a.isReferenceSet) new DravivoObjectReferenceSet(this, a) else new DravivoObjectReference(this, a))
    }
    m
  }

  def getId(): IDravivoIdentifier = id
  def setId(newId: IDravivoIdentifier): Unit = id = newId
  def getType: String = metaObject.getName
  def getMetaObject: IMetaObject = metaObject

  def hasMember(name: String): Boolean = members.containsKey(name)
  def getMember(context: IContext, name: String): DravivoObjectMember[_] =
    Option(members.get(name)).getOrElse(throw new com.dravivo.systemwideinterfaces.DravivoRuntimeException(
      s"Unknown member '$name' of entity '${metaObject.getName}'"))
  def getMembers(context: IContext): util.Map[String, DravivoObjectMember[_]] = util.Collections.unmodifiableMap(members)

  def getValue(context: IContext, memberName: String): AnyRef = getMember(context, memberName).getValue(context).asInstanceOf[AnyRef]
  def setValue(context: IContext, memberName: String, value: AnyRef): Unit = getMember(context, memberName).setValueObject(context, value)

  def getState: IDravivoObject.ObjectState =
    if (isDeleted) IDravivoObject.ObjectState.DELETED else if (isNew) IDravivoObject.ObjectState.INSTANTIATED else IDravivoObject.ObjectState.NORMAL

  /** A reference of this object to the other is set: the listeners of the context's state are told. */
  private[dravivo] def connect(context: IContext, other: IDravivoIdentifier): Unit = context match {
    case c: com.dravivo.basis.action.Context => c.internalState.notify(_.connect(id, other))
    case _ =>
  }

  /** Takes the current values as the committed ones. */
  private[dravivo] def markCommitted(): Unit = {
    isNew = false
    members.values.forEach(_.commitValue())
  }

  /** Goes back to the committed values. */
  private[dravivo] def rollbackValues(): Unit = members.values.forEach(_.rollbackValue())

  override def toString: String = s"${metaObject.getName}(${Option(id).map(_.toLong).orNull})"
}

/**
 * One member of an object: its value and the value it had when last committed (or when it came from the client).
 */
abstract class DravivoObjectMember[T](val owner: DravivoObject, name: String)
    extends com.dravivo.systemwideinterfaces.core.IDravivoObjectMember[T] {
  protected var value: Option[T] = None
  protected var originalValue: Option[T] = None

  def isVirtual: Boolean = false
  def getValue(context: IContext): T = value.getOrElse(null.asInstanceOf[T])
  def getOriginalValue(context: IContext): T = originalValue.getOrElse(null.asInstanceOf[T])

  def setValue(context: IContext, newValue: T): Unit = value = Option(newValue)
  def setValue(context: IContext, newValue: T, checkAccess: Boolean): Unit = {
    if (checkAccess && !hasWriteAccess(context))
      throw new com.dravivo.systemwideinterfaces.core.UserException(
        com.dravivo.systemwideinterfaces.core.UserException.ExceptionCategory.Security,
        s"No write access to member '$name' of '${owner.getType}'")
    setValue(context, newValue)
  }
  /** Sets a value of any type, converting text as parseValueFromString does. */
  def setValueObject(context: IContext, newValue: AnyRef): Unit = newValue match {
    case s: String if !isText => setValue(context, parseValue(s))
    case v => setValue(context, convert(v))
  }

  /** The value that the object had before this request (the committed one), without making it a change. */
  def setInitialValue(newValue: T): Unit = { value = Option(newValue); originalValue = value }
  def setInitialValue(noValue: Null): Unit = setInitialValue(null.asInstanceOf[T])
  def parseInitialValueFromString(text: String): Unit = setInitialValue(parseValue(text))
  def parseValueFromString(context: IContext, text: String): Unit = setValue(context, parseValue(text))

  protected def isText: Boolean = false
  protected def parseValue(text: String): T
  protected def convert(v: AnyRef): T = v.asInstanceOf[T]

  private[dravivo] def commitValue(): Unit = originalValue = value
  private[dravivo] def rollbackValue(): Unit = value = originalValue

  private def rights(context: IContext) = owner.getMetaObject.getAccessRules.filter(_.appliesTo(context))
  def hasReadAccess(context: IContext): Boolean = context.isSudo || rights(context).exists(_.read.forall(_.contains(name)))
  def hasWriteAccess(context: IContext): Boolean =
    context.isSudo || (!isVirtual && rights(context).exists(_.write.forall(_.contains(name))))

  override def toString: String = s"$name=${value.orNull}"
}

object DravivoObjectMember {
  def forPrimitive(owner: DravivoObject, primitive: IMetaPrimitive): DravivoObjectMember[_] = primitive.getType match {
    case PrimitiveType.HashString => new DravivoHashString(owner, primitive)
    case PrimitiveType.Binary => new DravivoBinaryDatabase(owner, primitive)
    case _ => new DravivoPrimitive(owner, primitive)
  }
}
