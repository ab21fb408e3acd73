// Stand-in for the host's connection bus: which members of an entity, and of the entities reached over which
// associations, a retrieve fetches. Association depth -1 fetches only the listed attributes (a partial object),
// 0 the whole object; no listed attribute names with depth 0 means all of them.
package com.dravivo.systemwideinterfaces.connectionbus.requests

trait IRetrievalSchema {
  def getMetaObjectName: String
  def setMetaObjectName(name: String): Unit
  def getAssociationDepth: Int
  def setAssociationDepth(depth: Int): Unit
  def getMetaPrimitiveNames: java.util.Collection[String]
  def addMetaPrimitiveName(name: String): Unit
  def addAllMetaPrimitiveNames(names: java.util.Collection[String]): Unit
  def clearMetaPrimitiveNames(): Unit
  def getMetaAssociationSchemas: java.util.List[_ <: IMetaAssociationSchema]
  def addMetaAssociationSchema(schema: IMetaAssociationSchema): Unit
  def getOffset: Long
  def setOffset(offset: Long): Unit
  def getAmount: Long
  def setAmount(amount: Long): Unit
  def isDistinct: Boolean
  def setDistinct(distinct: Boolean): Unit
  def addSortExpression(attribute: String, direction: ISortExpression.SortDirection): Unit
  /** An aggregate row (attribute to function) after the rows of the result. */
  def addAggregateRowDefinition(aggregates: java.util.Map[String, AggregateFunction]): Unit
  /** Makes this schema a deep copy of `other`. */
  def copyFrom(other: IRetrievalSchema): Unit
}

/** The schema of the entity reached over one association. */
trait IMetaAssociationSchema {
  def getMetaAssociationName: String
  def getRetrievalSchema: IRetrievalSchema
}
