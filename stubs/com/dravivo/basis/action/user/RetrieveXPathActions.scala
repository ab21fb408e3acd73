// Stand-in for the host's XPath retrieval actions: a count, and the rows of a retrieval schema (with paging, sort
// and, for each association schema, a column holding the data table of the associated rows).
package com.dravivo.basis.action.user

import scala.jdk.CollectionConverters._

import com.dravivo.basis.connectionbus.data.{DataColumnSchema, DataRow, DataTable, DataTableSchema}
import com.dravivo.basis.connectionbus.requests.{RetrievalSchema, SortDirection}
import com.dravivo.systemwideinterfaces.connectionbus.data.IDataRow
import com.dravivo.systemwideinterfaces.connectionbus.requests.IRetrievalSchema
import com.dravivo.systemwideinterfaces.core.IContext

abstract class RetrieveXPathAction(context: IContext, disableSecurity: Boolean) {
  protected val core = context.getSession.getComponent.core
  protected def queryContext: IContext = if (disableSecurity) context.createSudoClone() else context
  /** The stand-in's queries run in the database at once; the timeout (seconds) is kept for them. */
  protected var queryExecutionTimeout: Option[Int] = None
  def setQueryExecutionTimeout(seconds: Integer): Unit = queryExecutionTimeout = Option(seconds).map(_.intValue).filter(_ > 0)
  @throws[Exception] def execute(): AnyRef
}

/** "COUNT(//Module.Entity[...])": how many objects match. */
class RetrieveXPathAggregateSchemaAction(context: IContext, xpath: String, schema: IRetrievalSchema, disableSecurity: Boolean,
                                         retrieveCount: Boolean) extends RetrieveXPathAction(context, disableSecurity) {
  def execute(): AnyRef = {
    val Count = """(?s)\s*COUNT\((.*)\)\s*""".r
    xpath match {
      case Count(inner) => java.lang.Long.valueOf(core.retrieveXPathQueryCount(queryContext, inner))
      case other => throw new IllegalArgumentException("Not an aggregate XPath: " + other)
    }
  }
}

/** The rows of the objects matching the XPath; amount 0 is all, sort maps attributes to "asc" or "desc". */
class RetrieveXPathSchemaRawAction(context: IContext, xpath: String, disableSecurity: Boolean, distinct: Boolean,
                                   schema: IRetrievalSchema, offset: Int, amount: Int, sort: java.util.Map[String, String],
                                   retrieveCount: Boolean) extends RetrieveXPathAction(context, disableSecurity) {
  def execute(): AnyRef = {
    val own = new RetrievalSchema
    own.copyFrom(schema)
    own.setOffset(offset)
    own.setAmount(if (amount > 0) amount else -1)
    Option(sort).foreach(_.asScala.foreach { case (attribute, direction) =>
      own.addSortExpression(attribute, if (direction.equalsIgnoreCase("desc")) SortDirection.DESC else SortDirection.ASC)
    })
    withAssociations(core.retrieveXPathDataTable(queryContext, xpath, Some(own), retrieveCount), own,
      xpath.drop(2).takeWhile(c => c != '[' && c != '/'))
  }

  private def withAssociations(table: DataTable, schema: RetrievalSchema, entityName: String): DataTable = {
    val associations = schema.getMetaAssociationSchemas.asScala.toSeq
    if (associations.isEmpty) table
    else {
      val entity = core.getMetaObject(entityName)
      val columns = table.getSchema.getColumns
      val tableSchema = new DataTableSchema(table.getSchema.entity, columns ++ associations.zipWithIndex.map { case (a, i) =>
        new DataColumnSchema(a.getMetaAssociationName, columns.size + i, null) })
      val rows = table.getRows.asScala.map { row =>
        val id = row.getValue(queryContext, "ID")
        val nested = associations.map { a =>
          val association = core.getMetaAssociation(a.getMetaAssociationName)
          val other = if (entity.isSubClassOf(association.getParent())) association.getChild() else association.getParent()
          val childSchema = new RetrievalSchema
          childSchema.copyFrom(a.getRetrievalSchema)
          if (id == null) null
          else withAssociations(core.retrieveXPathDataTable(queryContext,
            s"//$other[${association.getName}/${entity.getName}/id = ${id.asInstanceOf[com.dravivo.systemwideinterfaces.core.IDravivoIdentifier].toLong}]",
            Some(childSchema), false), childSchema, other)
        }
        new DataRow(tableSchema, (columns.indices.map(row.getValue(queryContext, _)) ++ nested).toArray): IDataRow
      }
      new DataTable(tableSchema, rows.asJava, table.getTotalRowCount)
    }
  }
}
