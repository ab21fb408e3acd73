// Stand-in for the host's system-wide interfaces: contexts, languages, feedback, objects and user errors.
package com.dravivo.systemwideinterfaces.core

import java.util

import com.dravivo.systemwideinterfaces.core.meta.IMetaObject

trait ISystemConfiguration {
  def getXASId: String
}

trait IContext {
  def getSession: com.dravivo.basis.session.Session
  def getSystemConfiguration: ISystemConfiguration
  def isSudo: Boolean
  def addFeedback(feedback: IFeedback): Unit
  def getFeedbackList(): util.List[IFeedback]
  def getDataValidationList(): util.List[com.dravivo.core.objectmanagement.DataValidationInfo]
  def addDataValidation(info: com.dravivo.core.objectmanagement.DataValidationInfo): Unit
  def getContextObjects: util.List[IDravivoIdentifier]
  def setContextObjects(ids: util.List[IDravivoIdentifier]): Unit
  def getCurrentIdentifier: IDravivoIdentifier
  def setCurrentIdentifier(id: IDravivoIdentifier): Unit
  def createClone(): IContext
  def createSudoClone(): IContext
}

object IContext {
  final class ExecutionType private (name: String) { override def toString: String = name }
  object ExecutionType {
    val UNKNOWN = new ExecutionType("UNKNOWN")
    val CLIENT = new ExecutionType("CLIENT")
    val SCHEDULED_EVENT = new ExecutionType("SCHEDULED_EVENT")
  }
}

trait ILanguage {
  def getCode: String
  def isRightToLeft: Boolean
}

trait IFeedback {
  def getType: IFeedback.Type
  def getTargetType: IFeedback.TargetType
  def getParams: util.Map[String, AnyRef]
  def getContext: IContext
}

object IFeedback {
  final class Type private (name: String) { override def toString: String = name }
  object Type {
    val REFRESH_OBJECT = new Type("REFRESH_OBJECT")
    val REFRESH_OBJECT_LIST = new Type("REFRESH_OBJECT_LIST")
    val REFRESH_CLASS = new Type("REFRESH_CLASS")
    val OPEN_FORM = new Type("OPEN_FORM")
    val CLOSE = new Type("CLOSE")
    val TEXT_MESSAGE = new Type("TEXT_MESSAGE")
    val SHOW_NAVIGATOR = new Type("SHOW_NAVIGATOR")
    val LOGIN = new Type("LOGIN")
    val LOGOUT = new Type("LOGOUT")
    val DOWNLOAD_FILE = new Type("DOWNLOAD_FILE")
  }

  final class TargetType private (name: String) { override def toString: String = name }
  object TargetType {
    val SYSTEM = new TargetType("SYSTEM")
    val FORM = new TargetType("FORM")
    val OBJECT = new TargetType("OBJECT")
  }

  final class MessageType private (name: String) { override def toString: String = name }
  object MessageType {
    val INFO = new MessageType("INFO")
    val WARNING = new MessageType("WARNING")
    val ERROR = new MessageType("ERROR")
    def values(): Array[MessageType] = Array(INFO, WARNING, ERROR)
    def valueOf(name: String): MessageType =
      values().find(_.toString == name).getOrElse(throw new IllegalArgumentException("No message type " + name))
  }

  final class FormTarget private (name: String) { override def toString: String = name }
  object FormTarget {
    val CONTENT = new FormTarget("CONTENT")
    val POPUP = new FormTarget("POPUP")
    val MODAL_POPUP = new FormTarget("MODAL_POPUP")
  }
}

trait IDravivoIdentifier {
  def toLong: Long
  def getObjectType: String
  /** The object with this id, as the system sees it. */
  def getObject: IDravivoObject
}

trait IDravivoObject {
  def getId(): IDravivoIdentifier
  def getType: String
  def getMetaObject: IMetaObject
  def hasMember(name: String): Boolean
  def getMember(context: IContext, name: String): IDravivoObjectMember[_]
  def getMembers(context: IContext): util.Map[String, _ <: IDravivoObjectMember[_]]
  def getValue(context: IContext, memberName: String): AnyRef
  def setValue(context: IContext, memberName: String, value: AnyRef): Unit
  /** When the object was last committed (its changedDate); null when the entity does not keep it. */
  def getChangedDate(context: IContext): java.util.Date =
    if (hasMember("changedDate")) getValue(context, "changedDate").asInstanceOf[java.util.Date] else null
  def getState: IDravivoObject.ObjectState
}

object IDravivoObject {
  /** INSTANTIATED: never committed; NORMAL: in the database; DELETED: deleted. */
  final class ObjectState private (name: String) { override def toString: String = name }
  object ObjectState {
    val INSTANTIATED = new ObjectState("INSTANTIATED")
    val NORMAL = new ObjectState("NORMAL")
    val DELETED = new ObjectState("DELETED")
  }
}

trait IDravivoObjectMember[T] {
  def isVirtual: Boolean
  def getValue(context: IContext): T
  def getOriginalValue(context: IContext): T
  def hasReadAccess(context: IContext): Boolean
  def hasWriteAccess(context: IContext): Boolean
}


/** Feedback for the client of the context it is made in: its type, target and params. */
abstract class Feedback(context: IContext) extends IFeedback {
  var feedbackType: IFeedback.Type = _
  var targetType: IFeedback.TargetType = IFeedback.TargetType.SYSTEM
  protected val params: util.Map[String, AnyRef] = new util.LinkedHashMap[String, AnyRef]()
  def getType: IFeedback.Type = feedbackType
  def getTargetType: IFeedback.TargetType = targetType
  def getParams: util.Map[String, AnyRef] = params
  def getContext: IContext = context
}
