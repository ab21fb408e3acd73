package com.dravivo.webui.requesthandling

import com.dravivo.systemwideinterfaces.core.IDravivoIdentifier

/**
 * Outcome of checking a value: either the change should be hashed (together with the object id and member it
 * belongs to), or the value should be passed on without hashing.
 */
sealed trait MaybeHashChange {
  val value: Option[Any]
}
/**
 * Callers can read value without matching on the case; only ShouldHashChange carries an id and
 * member.
 */
case class ShouldHashChange(id: IDravivoIdentifier, member: String, override val value: Option[Any]) extends MaybeHashChange
case class ShouldNotHashChange(override val value: Option[Any]) extends MaybeHashChange
