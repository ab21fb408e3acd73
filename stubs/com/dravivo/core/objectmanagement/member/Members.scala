// Stand-in for the host's object members by kind: attributes, hashed strings, binary contents and associations.
package com.dravivo.core.objectmanagement.member

import java.io.InputStream
import java.util

import scala.jdk.CollectionConverters._

import org.apache.commons.codec.digest.DigestUtils

import com.dravivo.basis.objectmanagement.{DravivoIdentifier, DravivoObject, DravivoObjectMember}
import com.dravivo.systemwideinterfaces.core.{IContext, IDravivoIdentifier}
import com.dravivo.systemwideinterfaces.core.meta.{IMetaAssociation, IMetaPrimitive}
import com.dravivo.systemwideinterfaces.core.meta.IMetaPrimitive.PrimitiveType

/** An attribute: text, number, decimal, boolean, date and time (from millis) or enumeration key. */
class DravivoPrimitive(owner: DravivoObject, val primitive: IMetaPrimitive) extends DravivoObjectMember[AnyRef](owner, primitive.getName) {
  override def isVirtual: Boolean = primitive.isVirtual
  override protected def isText: Boolean = primitive.getType == PrimitiveType.String || primitive.getType == PrimitiveType.Enum
  // The model's default; a Boolean without one starts as false.
  Option(primitive.getDefaultValue).filter(_.nonEmpty).orElse(Option.when(primitive.getType == PrimitiveType.Boolean)("false"))
    .foreach(d => setInitialValue(parseValue(d)))
  /** An AutoNumber is given by the core at the first commit: nobody writes it. */
  override def hasWriteAccess(context: IContext): Boolean = primitive.getType != PrimitiveType.AutoNumber && super.hasWriteAccess(context)

  /** A virtual attribute's value is computed by the app's code each time it is read. */
  override def getValue(context: IContext): AnyRef =
    if (isVirtual) owner.component.core.computeVirtualAttribute(context, owner, primitive) else super.getValue(context)
  override def getOriginalValue(context: IContext): AnyRef = if (isVirtual) getValue(context) else super.getOriginalValue(context)

  override protected def parseValue(text: String): AnyRef =
    if (text == null || (text.isEmpty && !isText)) null
    else primitive.getType match {
      case PrimitiveType.Integer => Integer.valueOf(new java.math.BigDecimal(text).intValueExact())
      case PrimitiveType.Long | PrimitiveType.AutoNumber => java.lang.Long.valueOf(new java.math.BigDecimal(text).longValueExact())
      case PrimitiveType.Decimal => new java.math.BigDecimal(text)
      case PrimitiveType.Boolean => java.lang.Boolean.valueOf(text.toBoolean)
      case PrimitiveType.DateTime => new java.util.Date(new java.math.BigDecimal(text).longValueExact())
      case _ => text
    }

  override protected def convert(v: AnyRef): AnyRef = (primitive.getType, v) match {
    case (_, null) => null
    case (PrimitiveType.Integer, n: Number) => Integer.valueOf(n.intValue)
    case (PrimitiveType.Long | PrimitiveType.AutoNumber, n: Number) => java.lang.Long.valueOf(n.longValue)
    case (PrimitiveType.Decimal, n: java.math.BigDecimal) => n
    case (PrimitiveType.Decimal, n: Number) => new java.math.BigDecimal(n.toString)
    case (PrimitiveType.DateTime, n: Number) => new java.util.Date(n.longValue)
    case (_, other) => other
  }
}

/** A password: it keeps only a hash of what is set. */
class DravivoHashString(owner: DravivoObject, primitive: IMetaPrimitive) extends DravivoPrimitive(owner, primitive) {
  override protected def parseValue(text: String): AnyRef = Option(text).map(DigestUtils.sha256Hex).orNull
  def setInitialHash(hash: String): Unit = setInitialValue(hash)
}

class InvalidImageException(val fileName: String) extends RuntimeException(s"Invalid image: $fileName")

/** A binary member: the contents kept by the core's file storage for the owner object. */
abstract class DravivoBinary(owner: DravivoObject, name: String) extends DravivoObjectMember[InputStream](owner, name) {
  override protected def parseValue(text: String): InputStream = null
  private def storage = owner.component.core.fileStorage
  override def getValue(context: IContext): InputStream = storage.read(owner.getId().toLong, false).orNull
  def getLength(context: IContext): Long = storage.length(owner.getId().toLong, false)
  def getContentType(context: IContext): String =
    Option(java.net.URLConnection.guessContentTypeFromName(String.valueOf(owner.getValue(context, "Name")))).getOrElse("application/octet-stream")
  def getETag(context: IContext): String = s"\"${owner.getId().toLong}-${storage.version(owner.getId().toLong)}\""
}

class DravivoBinaryDatabase(owner: DravivoObject, primitive: IMetaPrimitive) extends DravivoBinary(owner, primitive.getName)

/** A reference: the id of the one associated object, or null. */
class DravivoObjectReference(owner: DravivoObject, association: IMetaAssociation)
    extends DravivoObjectMember[IDravivoIdentifier](owner, association.getName) {
  override def setValue(context: IContext, newValue: IDravivoIdentifier): Unit = {
    super.setValue(context, newValue)
    Option(newValue).foreach(owner.connect(context, _))
  }
  override protected def parseValue(text: String): IDravivoIdentifier =
    if (text == null || text.isEmpty) null else new DravivoIdentifier(owner.component, text.toLong)
  override protected def convert(v: AnyRef): IDravivoIdentifier = v match {
    case o: com.dravivo.systemwideinterfaces.core.IDravivoObject => o.getId()
    case other => other.asInstanceOf[IDravivoIdentifier]
  }
}

/** A reference set: the ids of the associated objects (an empty list for none). */
class DravivoObjectReferenceSet(owner: DravivoObject, association: IMetaAssociation)
    extends DravivoObjectMember[util.List[IDravivoIdentifier]](owner, association.getName) {
  setInitialValue(new util.ArrayList[IDravivoIdentifier]())
  override def setValue(context: IContext, newValue: util.List[IDravivoIdentifier]): Unit = {
    super.setValue(context, newValue)
    Option(newValue).foreach(_.forEach(owner.connect(context, _)))
  }
  override def getValue(context: IContext): util.List[IDravivoIdentifier] =
    Option(super.getValue(context)).getOrElse(new util.ArrayList[IDravivoIdentifier]())
  override protected def parseValue(text: String): util.List[IDravivoIdentifier] =
    Option(text).filter(_.nonEmpty).map(_.split(",").toSeq.map(id => new DravivoIdentifier(owner.component, id.trim.toLong): IDravivoIdentifier))
      .getOrElse(Nil).asJava
  override protected def convert(v: AnyRef): util.List[IDravivoIdentifier] = v match {
    case l: util.List[_] => new util.ArrayList[IDravivoIdentifier](l.asScala.map {
      case o: com.dravivo.systemwideinterfaces.core.IDravivoObject => o.getId()
      case id: IDravivoIdentifier => id
    }.asJava)
    case null => new util.ArrayList[IDravivoIdentifier]()
  }
  override def setInitialValue(newValue: util.List[IDravivoIdentifier]): Unit =
    super.setInitialValue(Option(newValue).map(new util.ArrayList[IDravivoIdentifier](_)).getOrElse(new util.ArrayList[IDravivoIdentifier]()))
}
