// Stand-in for the host core's data queries: OQL and XPath requests answered as data tables (rows of values with
// their columns), with a retrieval schema's attributes, sort, paging and aggregate row, and a count when asked.
package com.dravivo.basis.component

import java.sql.ResultSet

import scala.collection.mutable
import scala.jdk.CollectionConverters._
import scala.util.Using

import com.dravivo.basis.connectionbus.data.{DataColumnSchema, DataRow, DataTable, DataTableSchema}
import com.dravivo.basis.connectionbus.requests.RetrievalSchema
import com.dravivo.systemwideinterfaces.connectionbus.requests.ISortExpression.SortDirection
import com.dravivo.basis.connectionbus.requests.types.{GetRequest, OQLTextGetRequest, XPathTextGetRequest}
import com.dravivo.basis.objectmanagement.{DravivoIdentifier, OQL, XPath}
import com.dravivo.systemwideinterfaces.connectionbus.data.IDataRow
import com.dravivo.systemwideinterfaces.connectionbus.requests.AggregateFunction
import com.dravivo.systemwideinterfaces.connectionbus.requests.types.IGetRequest
import com.dravivo.systemwideinterfaces.core.IContext
import com.dravivo.systemwideinterfaces.core.meta.{IMetaObject, IMetaPrimitive}
import com.dravivo.systemwideinterfaces.core.meta.IMetaPrimitive.PrimitiveType

trait CoreQueries { this: InternalCore =>

  def createOQLTextGetRequest(): OQLTextGetRequest = new OQLTextGetRequest
  def createXPathTextGetRequest(): XPathTextGetRequest = new XPathTextGetRequest

  /** The data table of an OQL or an XPath request. */
  @throws[com.dravivo.core.CoreException]
  def retrieveOQLDataTable(context: IContext, request: IGetRequest): DataTable = request match {
    case x: XPathTextGetRequest =>
      retrieveXPathDataTable(if (x.securityDisabled) context.createSudoClone() else context, x.getQuery, Option(x.getRetrievalSchema), x.retrieveCount)
    case o: OQLTextGetRequest =>
      val query = new OQL(objectStore).translate(o.getQuery, o.parameters, xpath => idQuery(context, xpath))
      if (!o.securityDisabled && !query.entity.hasMetaDataAccess(context)) emptyTable(query.columns)
      else run(query.sql, query.params, query.columns, Option(o.getRetrievalSchema), o.retrieveCount)
  }

  /** The SQL (and its parameters) of the ids of the objects an XPath ("//Module.Entity[...]/id") matches. */
  private def idQuery(context: IContext, xpath: String): (String, Seq[Any]) = {
    val query = new XPath(objectStore, context).parse(xpath.stripSuffix("/id"))
    (s"SELECT ${query.alias}.ID FROM ${query.from} WHERE ${query.where}", query.params)
  }

  private def emptyTable(columns: Seq[(String, Option[IMetaPrimitive])]) =
    new DataTable(schemaOf(columns), new java.util.ArrayList[DataRow](), 0)

  private def schemaOf(columns: Seq[(String, Option[IMetaPrimitive])]) =
    new DataTableSchema(null, columns.zipWithIndex.map { case ((name, p), i) => new DataColumnSchema(name, i, p.orNull) })

  /**
   * The objects matching the XPath as rows: their id, then the attributes of the schema (all stored ones, and the
   * references and reference sets, when it names none; else the named ones) and the references and reference sets its
   * association schemas name (all of them for a whole object, whose association depth is not -1). A reference set's
   * column holds the list of its ids. A path ending in "/id" gives ids only. Aggregates of virtual attributes are
   * computed from the objects.
   */
  def retrieveXPathDataTable(context: IContext, xpath: String, schema: Option[RetrievalSchema], count: Boolean): DataTable = {
    val idsOnly = xpath.endsWith("/id")
    val query = new XPath(objectStore, context).parse(if (idsOnly) xpath.dropRight(3) else xpath)
    val entity = query.entity
    val named = schema.map(_.getMetaPrimitiveNames.asScala.toSeq).getOrElse(Nil)
    val whole = named.isEmpty && !schema.exists(_.getAssociationDepth < 0)
    val associations = entity.getMetaAssociationsParent.asScala.toSeq.map(_.getName).filter(n => whole ||
      schema.exists(_.getMetaAssociationSchemas.asScala.exists(_.getMetaAssociationName == n)))
    val attributes: Seq[(String, Option[IMetaPrimitive])] =
      if (idsOnly) Nil
      else (if (named.nonEmpty) named.flatMap(n => Option(entity.getMetaPrimitive(n)).filterNot(_.isVirtual).map(p => n -> Some(p)))
            else objectStore.storedPrimitives(entity).map(p => p.getName -> Some(p))) ++ associations.map(_ -> None)
    val columns = ("ID" -> None) +: attributes
    if (!context.isSudo && !entity.hasMetaDataAccess(context)) emptyTable(columns)
    else {
      // Sort attributes that are no column of the rows are selected after them, only to sort on.
      val sortOnly = schema.toSeq.flatMap(_.getSortExpressions.asScala.map(_.attribute)).filterNot(a => columns.exists(_._1 == a)).distinct
      val select = (columns.map(_._1) ++ sortOnly).map { name =>
        (if (name == "ID") s"${query.alias}.ID"
         else objectStore.association(name).filter(_.isReferenceSet).map(a =>
           s"ARRAY(SELECT s.CHILD FROM ${objectStore.setTableName(a)} s WHERE s.PARENT = ${query.alias}.ID ORDER BY s.CHILD)")
           .getOrElse(s"${query.alias}.${objectStore.columnName(name)}")) + " AS \"" + name + "\""
      }.mkString(", ")
      run(s"SELECT $select FROM ${query.from} WHERE ${query.where}", query.params, columns, schema, count,
        virtualAggregate(context, entity, s"SELECT ${query.alias}.ID FROM ${query.from} WHERE ${query.where}", query.params))
    }
  }

  /** The aggregate of a virtual attribute over the objects of the ids query, computed from their values; None for another name. */
  private def virtualAggregate(context: IContext, entity: IMetaObject, idsSql: String, params: Seq[Any])
                              (name: String, function: AggregateFunction): Option[AnyRef] =
    Option(entity.getMetaPrimitive(name)).filter(_.isVirtual).map { _ =>
      val ids = Using.resource(objectStore.connection())(c => objectStore.querySet(c, idsSql, params: _*))
      val values = retrieveIdList(context, ids.map(createDravivoIdentifier).asJava).asScala.toSeq
        .flatMap(o => Option(o.getValue(context, name))).map(v => new java.math.BigDecimal(v.toString))
      function match {
        case AggregateFunction.COUNT => java.lang.Long.valueOf(values.size)
        case _ if values.isEmpty => null
        case AggregateFunction.SUM => values.reduce(_ add _)
        case AggregateFunction.MIN => values.min
        case AggregateFunction.MAX => values.max
        case _ => values.reduce(_ add _).divide(java.math.BigDecimal.valueOf(values.size), java.math.MathContext.DECIMAL64)
      }
    }

  private def run(sql: String, params: Seq[Any], columns: Seq[(String, Option[IMetaPrimitive])], schema: Option[RetrievalSchema],
                  count: Boolean, computed: (String, AggregateFunction) => Option[AnyRef] = (_, _) => None): DataTable =
    Using.resource(objectStore.connection()) { c =>
    val tableSchema = schemaOf(columns)
    val order = schema.toSeq.flatMap(_.getSortExpressions.asScala).map { s =>
      "q." + objectStore.columnName(s.attribute) + (if (s.direction == SortDirection.DESC) " DESC" else " ASC")
    }
    val paging = schema.map { s =>
      (if (s.getAmount > 0) s" LIMIT ${s.getAmount}" else "") + (if (s.getOffset > 0) s" OFFSET ${s.getOffset}" else "")
    }.getOrElse("")
    val rows = new java.util.ArrayList[DataRow]()
    Using.resource(c.prepareStatement(s"SELECT * FROM ($sql) q${if (order.isEmpty) "" else order.mkString(" ORDER BY ", ", ", "")}$paging")) { ps =>
      params.zipWithIndex.foreach { case (p, i) => objectStore.setParameter(ps, i + 1, p) }
      val rs = ps.executeQuery()
      while (rs.next()) rows.add(new DataRow(tableSchema, columns.zipWithIndex.map { case ((name, p), i) => value(rs, i + 1, name, p) }.toArray))
    }
    val total = if (count) objectStore.querySet(c, s"SELECT COUNT(*) FROM ($sql) q", params: _*).head else rows.size.toLong
    schema.toSeq.flatMap(_.getAggregateRowDefinitions.asScala).filterNot(_.isEmpty).foreach { aggregates =>
      val functions = aggregates.asScala.toSeq
      Using.resource(c.prepareStatement(functions.map { case (name, f) =>
        (if (columns.exists(_._1 == name)) s"${f.name}(q.${objectStore.columnName(name)})" else "NULL") + s" AS ${objectStore.columnName(name)}" }.mkString("SELECT ", ", ", s" FROM ($sql) q"))) { ps =>
        params.zipWithIndex.foreach { case (p, i) => objectStore.setParameter(ps, i + 1, p) }
        val rs = ps.executeQuery()
        rs.next()
        // The aggregate row also has a column for each aggregate of an attribute that is no column of the rows.
        val extra = functions.map(_._1).filterNot(name => columns.exists(_._1 == name))
        val rowSchema = schemaOf(columns ++ extra.map(_ -> None))
        val values = new Array[AnyRef](columns.size + extra.size)
        functions.zipWithIndex.foreach { case ((name, f), i) =>
          val index = rowSchema.getColumnSchema(name).getIndex
          values(index) = if (index < columns.size) rs.getObject(i + 1) else computed(name, f).orNull
        }
        rows.add(new DataRow(rowSchema, values))
      }
    }
    new DataTable(tableSchema, rows, total)
  }

  private def value(rs: ResultSet, index: Int, name: String, primitive: Option[IMetaPrimitive]): AnyRef = primitive match {
    case Some(p) => objectStore.readValue(rs, name, p)
    case None if objectStore.association(name).exists(_.isReferenceSet) =>
      rs.getArray(index).getArray.asInstanceOf[Array[AnyRef]].toSeq
        .map(id => new DravivoIdentifier(component, id.asInstanceOf[Number].longValue): com.dravivo.systemwideinterfaces.core.IDravivoIdentifier).asJava
    case None if name == "ID" || objectStore.association(name).isDefined =>
      Option(rs.getObject(index)).map(_ => new DravivoIdentifier(component, rs.getLong(index))).orNull
    case None => rs.getObject(index) match {
      case t: java.sql.Timestamp => new java.util.Date(t.getTime)
      case other => other
    }
  }
}
