/*
 * Bundles a query's requested identifiers and returned objects with a more-items flag and an
 * optional total count.
 */
package com.dravivo.webui

import com.dravivo.systemwideinterfaces.core.IDravivoObject
import com.dravivo.systemwideinterfaces.core.IDravivoIdentifier

sealed case class FullQueryResult(
	requestedObjectIds: Seq[IDravivoIdentifier],
	allObjects: Seq[IDravivoObject],
	hasMoreItems: Boolean,
	count: Option[Long]) extends QueryResult
