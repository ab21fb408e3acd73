// Stand-in for the host's connection bus: the one implementation of the retrieval schema interfaces (the core's
// createRetrievalSchema / createMetaAssociationSchema make them).
package com.dravivo.basis.connectionbus.requests

import com.dravivo.systemwideinterfaces.connectionbus.requests.{IMetaAssociationSchema, IRetrievalSchema}
import com.dravivo.systemwideinterfaces.connectionbus.requests.ISortExpression.SortDirection

import scala.jdk.CollectionConverters._

class RetrievalSchema extends IRetrievalSchema {
  private var metaObjectName: String = _
  private var associationDepth: Int = 0
  private var distinct: Boolean = false
  private val primitiveNames = new java.util.LinkedHashSet[String]
  private val associationSchemas = new java.util.ArrayList[MetaAssociationSchema]

  def getMetaObjectName: String = metaObjectName
  def setMetaObjectName(name: String): Unit = metaObjectName = name
  def getAssociationDepth: Int = associationDepth
  def setAssociationDepth(depth: Int): Unit = associationDepth = depth
  def getMetaPrimitiveNames: java.util.Collection[String] = primitiveNames
  def addMetaPrimitiveName(name: String): Unit = primitiveNames.add(name)
  def addAllMetaPrimitiveNames(names: java.util.Collection[String]): Unit = primitiveNames.addAll(names)
  def clearMetaPrimitiveNames(): Unit = primitiveNames.clear()
  def getMetaAssociationSchemas: java.util.List[MetaAssociationSchema] = associationSchemas
  def addMetaAssociationSchema(schema: IMetaAssociationSchema): Unit = associationSchemas.add(MetaAssociationSchema.of(schema))
  def isDistinct: Boolean = distinct
  def setDistinct(value: Boolean): Unit = distinct = value

  private var offset: Long = 0
  private var amount: Long = -1
  private val sortExpressions = new java.util.ArrayList[SortExpression]
  private val aggregateRows = new java.util.ArrayList[java.util.Map[String, AggregateFunction]]
  def getOffset: Long = offset
  def setOffset(value: Long): Unit = offset = value
  def getAmount: Long = amount
  def setAmount(value: Long): Unit = amount = value
  def getSortExpressions: java.util.List[SortExpression] = sortExpressions
  def addSortExpression(attribute: String, direction: SortDirection): Unit = sortExpressions.add(SortExpression(attribute, direction))
  /** An aggregate row (attribute to function) after the rows of the result; each one added is one more row. */
  def addAggregateRowDefinition(aggregates: java.util.Map[String, AggregateFunction]): Unit = aggregateRows.add(aggregates)
  def getAggregateRowDefinitions: java.util.List[java.util.Map[String, AggregateFunction]] = aggregateRows

  def copyFrom(other: IRetrievalSchema): Unit = {
    metaObjectName = other.getMetaObjectName
    associationDepth = other.getAssociationDepth
    distinct = other.isDistinct
    offset = other.getOffset
    amount = other.getAmount
    other match {
      case own: RetrievalSchema =>
        sortExpressions.clear(); sortExpressions.addAll(own.getSortExpressions)
        aggregateRows.clear(); aggregateRows.addAll(own.getAggregateRowDefinitions)
      case _ =>
    }
    primitiveNames.clear()
    primitiveNames.addAll(other.getMetaPrimitiveNames)
    associationSchemas.clear()
    other.getMetaAssociationSchemas.asScala.foreach { assoc =>
      val child = new RetrievalSchema
      child.copyFrom(assoc.getRetrievalSchema)
      associationSchemas.add(new MetaAssociationSchema(assoc.getMetaAssociationName, child))
    }
  }

  override def toString: String =
    s"RetrievalSchema($metaObjectName, depth $associationDepth, ${primitiveNames.asScala.mkString("[", ",", "]")}, ${associationSchemas.asScala.mkString("[", ",", "]")})"
}

class MetaAssociationSchema(associationName: String, schema: RetrievalSchema) extends IMetaAssociationSchema {
  def getMetaAssociationName: String = associationName
  def getRetrievalSchema: RetrievalSchema = schema
  override def toString: String = s"$associationName -> $schema"
}

object MetaAssociationSchema {
  def of(schema: IMetaAssociationSchema): MetaAssociationSchema = schema match {
    case own: MetaAssociationSchema => own
    case other =>
      val child = new RetrievalSchema
      child.copyFrom(other.getRetrievalSchema)
      new MetaAssociationSchema(other.getMetaAssociationName, child)
  }
}

/** The order of a retrieve on one attribute. */
case class SortExpression(attribute: String, direction: SortDirection)

