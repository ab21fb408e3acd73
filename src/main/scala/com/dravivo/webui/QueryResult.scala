package com.dravivo.webui

/**
 * What a retrieval by a model's retrieval query gives: the ids of the requested objects, in order, and the objects
 * themselves, whole (FullQueryResult, with the objects their used associations reach) or partial (PartialQueryResult,
 * only the members the query uses).
 */
trait QueryResult
