// Stand-in for the host's XPath retrieval actions: a count, and the rows of a retrieval schema (with paging, sort
// and, for each association schema, a column holding the data table of the associated rows, or null for none).
package com.dravivo.basis.action.user

import scala.jdk.CollectionConverters._

import com.dravivo.basis.connectionbus.data.{DataColumnSchema, DataRow, DataTable, DataTableSchema}
import com.dravivo.basis.connectionbus.requests.RetrievalSchema
import com.dravivo.systemwideinterfaces.connectionbus.requests.ISortExpression.SortDirection
import com.dravivo.systemwideinterfaces.connectionbus.data.IDataRow
import com.dravivo.systemwideinterfaces.connectionbus.requests.IRetrievalSchema
import com.dravivo.systemwideinterfaces.core.IContext

abstract class RetrieveXPathAction(context: IContext, private var disableSecurity: Boolean) {
  protected val core = context.getSession.getComponent.core
  protected def queryContext: IContext = if (disableSecurity) context.createSudoClone() else context
  /** Retrieves as a sudo context: entity access rules do not restrict the rows. */
  def setDoNotRestrictResultsBySecurity(value: Boolean): Unit = disableSecurity = value
  /** The stand-in checks read access only in any case. */
  def setCheckOnlyReadAccess(value: Boolean): Unit = ()
  /** The stand-in's queries run in the database at once; the timeout (seconds) is kept for them. */
  protected var queryExecutionTimeout: Option[Int] = None
  def setQueryExecutionTimeout(seconds: Integer): Unit = queryExecutionTimeout = Option(seconds).map(_.intValue).filter(_ > 0)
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

/**
 * The rows of the objects matching the XPath; amount 0 is all, sort maps attributes to "asc" or "desc". With the short
 * constructor, paging and sort are the schema's own.
 */
class RetrieveXPathSchemaRawAction(context: IContext, xpath: String, disableSecurity: Boolean, distinct: Boolean,
                                   schema: IRetrievalSchema, offset: Int, amount: Int, sort: java.util.Map[String, String],
                                   retrieveCount: Boolean) extends RetrieveXPathAction(context, disableSecurity) {
  def this(context: IContext, xpath: String, retrieveCount: Boolean, distinct: Boolean, schema: IRetrievalSchema) =
    this(context, xpath, false, distinct, schema, schema.getOffset.toInt, schema.getAmount.toInt, null, retrieveCount)

  def call(): DataTable = execute()

  def execute(): DataTable = {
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

  /**
   * An association schema's column holds the data table of the associated rows (its schema's members, sort and
   * amount), or null when the row has no associated object; an aggregate row (no id) stays as it is.
   */
  private def withAssociations(table: DataTable, schema: RetrievalSchema, entityName: String): DataTable = {
    val associations = schema.getMetaAssociationSchemas.asScala.toSeq
    if (associations.isEmpty) table
    else {
      val entity = core.getMetaObject(entityName)
      val names = associations.map(_.getMetaAssociationName).toSet
      val kept = table.getSchema.getColumns.filterNot(c => names.contains(c.getName))
      val columns = kept.zipWithIndex.map { case (c, i) => new DataColumnSchema(c.getName, i, c.getMetaPrimitive) }
      val tableSchema = new DataTableSchema(table.getSchema.entity, columns ++ associations.zipWithIndex.map { case (a, i) =>
        new DataColumnSchema(a.getMetaAssociationName, columns.size + i, null) })
      val rows = table.getRows.asScala.map { row =>
        val id = row.getValue(queryContext, "ID")
        def nested = associations.map { a =>
          val association = core.getMetaAssociation(a.getMetaAssociationName)
          val other = (if (entity.isSubClassOf(association.getParent())) association.getChild() else association.getParent()).getName
          val childSchema = new RetrievalSchema
          childSchema.copyFrom(a.getRetrievalSchema)
          val associated = withAssociations(core.retrieveXPathDataTable(queryContext,
            s"//$other[${association.getName}/${entity.getName}/id = ${id.asInstanceOf[com.dravivo.systemwideinterfaces.core.IDravivoIdentifier].toLong}]",
            Some(childSchema), false), childSchema, other)
          if (associated.getRowCount == 0) null
          else new DataTable(associated.getSchema, associated.getRows, associated.getTotalRowCount,
            Option.when(row.hasColumn(association.getName))(row.getValue(queryContext, association.getName)))
        }
        if (id == null) row else new DataRow(tableSchema, (kept.map(c => row.getValue(queryContext, c.getIndex)) ++ nested).toArray)
      }
      new DataTable(tableSchema, rows.asJava, table.getTotalRowCount)
    }
  }
}
