// Stand-in for the host's action contexts: who acts (session, sudo), what the client has in view (context
// objects), and what the action hands back (feedback, data validations); a clone shares these with its parent.
package com.dravivo.basis.action

import java.util

import scala.jdk.CollectionConverters._

import com.dravivo.basis.conf.Configuration
import com.dravivo.basis.connectionbus.ConnectionBus
import com.dravivo.basis.session.Session
import com.dravivo.basis.state.InternalState
import com.dravivo.core.objectmanagement.DataValidationInfo
import com.dravivo.systemwideinterfaces.core.{IContext, IDravivoIdentifier, IFeedback, ISystemConfiguration}

/**
 * The client request a context serves. Work handed to the host for after the request (background jobs) starts once
 * it has ended.
 */
class RuntimeRequest {
  @volatile var isInvalid = false
  def markAsInvalid(context: Context): Unit = isInvalid = true

  private var ended = false
  private val afterEnd = scala.collection.mutable.Buffer.empty[() => Unit]
  /** Runs f once the request has ended: at once when it has. */
  def whenEnded(f: () => Unit): Unit = {
    val hasEnded = synchronized { if (!ended) afterEnd += f; ended }
    if (hasEnded) f()
  }
  def end(): Unit = {
    val pending = synchronized { ended = true; val p = afterEnd.toList; afterEnd.clear(); p }
    pending.foreach(_())
  }
}

abstract class Context extends IContext with Cloneable {
  var runtimeRequest: Option[RuntimeRequest] = None
  def internalState: InternalState
  override def clone(): Context = createClone().asInstanceOf[Context]
  override def createSudoClone(): Context
  /** A field-by-field copy of this context, of the same class. */
  protected def copy(): Context = super.clone().asInstanceOf[Context]
}

/** The feedback of a request lives in the list of the root context (its own class holds it: feedbackList). */
abstract class ContextImpl(session: Session, connectionBus: ConnectionBus, val configuration: Configuration, sudo: Boolean,
                  executionType: IContext.ExecutionType, skipAutoCommitCheckOnTransactionEnd: Boolean)
    extends Context {
  protected var parent: Option[Context] = None
  def feedbackList: scala.collection.mutable.Buffer[IFeedback]
  private val validations = util.Collections.synchronizedList(new util.ArrayList[DataValidationInfo]())
  private var contextObjects: util.List[IDravivoIdentifier] = new util.ArrayList[IDravivoIdentifier]()
  private var currentIdentifier: IDravivoIdentifier = _
  private val ownState = new InternalState

  def internalState: InternalState = parent.map(_.internalState).getOrElse(ownState)
  val state: AnyRef = null

  def getSession: Session = session
  def getSystemConfiguration: ISystemConfiguration = new ISystemConfiguration { def getXASId: String = configuration.getXASId }
  private var sudoValue = sudo
  def isSudo: Boolean = sudoValue
  def addFeedback(f: IFeedback): Unit = parent.fold[Unit](feedbackList += f)(_.addFeedback(f))
  def getFeedbackList(): util.List[IFeedback] = parent.map(_.getFeedbackList).getOrElse(feedbackList.asJava)
  def getDataValidationList(): util.List[DataValidationInfo] = parent.map(_.getDataValidationList).getOrElse(validations)
  def addDataValidation(info: DataValidationInfo): Unit = getDataValidationList.add(info)
  def getContextObjects: util.List[IDravivoIdentifier] = contextObjects
  def setContextObjects(ids: util.List[IDravivoIdentifier]): Unit = contextObjects = ids
  def getCurrentIdentifier: IDravivoIdentifier = currentIdentifier
  def setCurrentIdentifier(id: IDravivoIdentifier): Unit = currentIdentifier = id

  /** A clone is of the context's own class (a subclass's clone shares that subclass's fields with it). */
  private def cloneAs(asSudo: Boolean): Context = {
    val c = copy().asInstanceOf[ContextImpl]
    c.sudoValue = asSudo
    c.parent = Some(this)
    c.runtimeRequest = runtimeRequest
    c.contextObjects = new util.ArrayList(contextObjects)
    c.currentIdentifier = currentIdentifier
    c
  }

  def createClone(): IContext = cloneAs(sudo)
  def createSudoClone(): Context = cloneAs(true)
}
