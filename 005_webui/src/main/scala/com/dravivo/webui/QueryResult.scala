package com.dravivo.webui

import com.dravivo.systemwideinterfaces.core.IDravivoObject
import com.dravivo.systemwideinterfaces.core.IDravivoIdentifier

/**
 * What a retrieval by a model's retrieval query gives: the ids of the requested objects, in order, and the objects
 * themselves, whole (with the objects their used associations reach) or partial (only the members the query uses).
 */
sealed trait QueryResult

/**
 * Sealed, so no subclass of this case class can be declared in another file.
 */
sealed case class FullQueryResult(
	requestedObjectIds: Seq[IDravivoIdentifier],
	allObjects: Seq[IDravivoObject],
	hasMoreItems: Boolean,
	count: Option[Long]) extends QueryResult

/**
 * Carries partialObjects rather than allObjects; sealed blocks subclasses declared in other files.
 */
sealed case class PartialQueryResult(
	requestedObjectIds: Seq[IDravivoIdentifier],
	partialObjects: Seq[IDravivoObject],
	hasMoreItems: Boolean,
	count: Option[Long])
	extends QueryResult
