/*
 * Builds a Dravivo object from ObjectData using a sudo clone of the given context and pairs it
 * with the data's hash. The object is created from the data's type name with its id set from the
 * data's id. Each attribute is then written into the member of that name as an initial value, with
 * the setter chosen by the member's kind.
 */
package com.dravivo.webui.jsonserialization

import java.util

import com.dravivo.basis.action.Context
import com.dravivo.basis.component.LocalComponent
import com.dravivo.basis.objectmanagement.{DravivoIdentifier, DravivoObject, DravivoObjectMember}
import com.dravivo.core.objectmanagement.member._
import com.dravivo.systemwideinterfaces.core.{IContext, IDravivoIdentifier, IDravivoObject}

import scala.collection.JavaConverters._

/**
  * This class makes sure mxobjects that are created, are created in the right format. Including the Hash! (important).
  */
case class MxObjectWithHash private (mxobject: IDravivoObject, hash: Option[String])

object MxObjectWithHash {
  def apply(objectData: ObjectData, initialContext: Context): MxObjectWithHash = {
    implicit val sudoContext: IContext = initialContext.createSudoClone
    implicit val localComponent: LocalComponent = initialContext.getSession.getComponent

    val mxObject: DravivoObject = createMxObject(objectData)
    objectData.getAttributes.foreach { case (name, value) => setObjectAttribute(mxObject, name, value) }

    MxObjectWithHash(mxObject, objectData.getHash)
  }

  private def createMxObject(reader: ObjectData)(implicit sudoContext: IContext, localComponent: LocalComponent) = {
    val mxObject = localComponent.schemeManager.getInstance(sudoContext, reader.getObjectType)
    mxObject.setId(toMxId(reader.getId))
    mxObject
  }

  private def setObjectAttribute(mxObject: DravivoObject, name: String, value: Any)(implicit sudoContext: IContext, localComponent: LocalComponent): Unit = {
    val member: DravivoObjectMember[_] = mxObject.getMember(sudoContext, name)

    // Virtual members are skipped, so their attribute values are dropped.
    if (member.isVirtual) {
      return
    }

    member match {
      case objectReference: DravivoObjectReference =>
        objectReference.setInitialValue(valueAsRef(value))

      case objectReferenceSet: DravivoObjectReferenceSet =>
        objectReferenceSet.setInitialValue(valueAsRefSet(value))

      case hashString: DravivoHashString =>
        // A null hash leaves the hash member untouched rather than clearing it.
        if (value != null) {
          hashString.setInitialHash(value.toString)
        }

      // Binary members are ignored whatever the value.
      case _: DravivoBinary =>
        ()

      case _ if value == null =>
        member.setInitialValue(null)

      case _ =>
        // Remaining members parse the value's toString, so a number 42 is passed in as "42".
        member.parseInitialValueFromString(value.toString)
    }
  }

  private def toMxId(id: Long)(implicit localComponent: LocalComponent) = new DravivoIdentifier(localComponent, id)

  private def valueAsRef(value: Any)(implicit localComponent: LocalComponent): IDravivoIdentifier = {
    // Null or empty values give a null reference; anything else must be a numeric string, or
    // toLong throws NumberFormatException.
    if (value == null || value.toString.isEmpty)
      null
    else
      toMxId(value.toString.toLong)
  }

  private def valueAsRefSet(value: Any)(implicit localComponent: LocalComponent): util.List[IDravivoIdentifier] = value match {
    // Each element is converted with valueAsRef, so a null element yields a null id inside the
    // list.
    case list: List[_] =>
      list
        .map(valueAsRef)
        .asJava

    case null | "" =>
      null

    case _ =>
      throw new IllegalArgumentException(s"Expected list of guids but got `$value`")
  }
}
