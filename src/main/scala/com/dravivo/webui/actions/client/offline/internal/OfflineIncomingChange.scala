/*
 * Represents incoming offline changes as a sealed trait with two case classes. One is keyed by a
 * string id plus object type, the other by an IDravivoIdentifier; each carries a sync id and a map
 * of optional member values.
 */
package com.dravivo.webui.actions.client.offline.internal

import com.dravivo.systemwideinterfaces.core.IDravivoIdentifier

sealed trait OfflineIncomingChange {
  val syncId: String
  val members: Map[String, Option[String]]
}

final case class OfflineObjectIncomingChange(
    id: String,
    objectType: String,
    override val syncId: String,
    override val members: Map[String, Option[String]]
) extends OfflineIncomingChange

final case class RuntimeObjectIncomingChange(
    id: IDravivoIdentifier,
    override val syncId: String,
    override val members: Map[String, Option[String]]
) extends OfflineIncomingChange
