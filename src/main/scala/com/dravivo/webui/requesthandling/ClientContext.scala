/*
 * Builds a session-bound context that gathers feedback for the client and exposes client state
 * derived from that feedback. Feedback from system sessions is dropped. Other feedback goes into a
 * shared buffer, and the state is handed a function over that buffer rather than a snapshot, so
 * feedback added after construction is still seen.
 */
package com.dravivo.webui.requesthandling

/*
 * A client context when interacting directly with the client (e.g. the page it's showing, etc)
 */

import java.util

import com.dravivo.basis.action.ContextImpl
import com.dravivo.basis.session.Session
import com.dravivo.systemwideinterfaces.core.IContext.ExecutionType
import com.dravivo.systemwideinterfaces.core.IFeedback
import com.dravivo.webui.feedback.Feedback
import com.dravivo.webui.state.ClientState
import com.dravivo.webui.state.ClientStateImpl

import scala.jdk.CollectionConverters._

class ClientContext(
    session: Session,
    sudo: Boolean,
    executionType: ExecutionType,
    skipAutoCommitCheckOnTransactionEnd: Boolean
) extends ContextImpl(
      session,
      session.getComponent.connectionBus,
      session.getComponent.configuration,
      sudo,
      executionType,
      skipAutoCommitCheckOnTransactionEnd
    ) {

  def this(
      session: Session,
      sudo: Boolean,
      skipAutoCommitCheckOnTransactionEnd: Boolean = false
  ) {
    this(
      session,
      sudo,
      ExecutionType.UNKNOWN,
      skipAutoCommitCheckOnTransactionEnd
    )
  }

  def this(session: Session) {
    this(session, false)
  }

  /**
   * Backed by a synchronized Java list so that concurrent additions are serialized.
   */
  val feedbackList: scala.collection.mutable.Buffer[IFeedback] =
    util.Collections.synchronizedList(new util.ArrayList[IFeedback]()).asScala

  override def addFeedback(feedback: IFeedback): Unit = {
    if (!getSession.isSystemSession) {
      feedbackList += feedback
    }
  }

  override val state: ClientState = {
    // Keeps ids only from Feedback instances, converts them to Long and merges duplicates into one
    // set.
    val feedbackIds = () =>
      feedbackList.collect { case f: Feedback =>
        f.getObjectIdsToSendBack.asScala.map(_.toLong)
      }.flatten.toSet

    val newClientState = new ClientStateImpl(feedbackIds)
    // Registered on internalState so the client state receives its change notifications.
    internalState.registerStateListener(newClientState)
    newClientState
  }
}
