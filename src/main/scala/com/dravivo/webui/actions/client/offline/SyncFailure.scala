package com.dravivo.webui.actions.client.offline

import com.dravivo.systemwideinterfaces.core.IDravivoIdentifier

/**
 * Why a change of an offline synchronization could not be applied: a reason and, for an exception, its cause.
 */
sealed trait SyncFailure extends Product with Serializable {
  def getReason: String
  def getCause: Option[Throwable]
}

/**
 * A failure of a change of an object the runtime knows (its id is a runtime id).
 */
sealed trait RuntimeObjectSyncFailure extends SyncFailure {
  def id: IDravivoIdentifier
}

/**
 * Failure for one object, with a text reason logged beside its id.
 */
case class RuntimeObjectSyncErrorMessage(id: IDravivoIdentifier, reason: String) extends RuntimeObjectSyncFailure {
  def getReason: String = reason
  def getCause: Option[Throwable] = None
}

/**
 * Failure for one object, keeping the exception so its stack trace is logged.
 */
case class RuntimeObjectSyncErrorException(id: IDravivoIdentifier, reason: Exception) extends RuntimeObjectSyncFailure {
  def getReason: String = Option(reason.getMessage).getOrElse(reason.toString)
  def getCause: Option[Throwable] = Some(reason)
}

/**
 * Failure of a change of an object the device made up a guid for (not a runtime id).
 */
case class OfflineObjectSyncErrorMessage(guid: String, reason: String) extends SyncFailure {
  def getReason: String = reason
  def getCause: Option[Throwable] = None
}
