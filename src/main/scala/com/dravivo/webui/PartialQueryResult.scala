/*
 * Mirrors FullQueryResult's fields, but holds the returned objects in partialObjects; both extend
 * QueryResult.
 */
package com.dravivo.webui

import com.dravivo.systemwideinterfaces.core.IDravivoObject
import com.dravivo.systemwideinterfaces.core.IDravivoIdentifier

sealed case class PartialQueryResult(
	requestedObjectIds: Seq[IDravivoIdentifier],
	partialObjects: Seq[IDravivoObject],
	hasMoreItems: Boolean,
	count: Option[Long])
	extends QueryResult
