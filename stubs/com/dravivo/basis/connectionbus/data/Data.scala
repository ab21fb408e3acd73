// Stand-in for the host's connection bus: rows and columns of a query's result. The first column of an object
// query is its id ("id"); an aggregate row, when asked for, comes last.
package com.dravivo.basis.connectionbus.data

import com.dravivo.systemwideinterfaces.connectionbus.data.{IDataColumnSchema, IDataRow, IDataTable, IDataTableSchema}
import com.dravivo.systemwideinterfaces.core.IContext
import com.dravivo.systemwideinterfaces.core.meta.IMetaPrimitive

class DataColumnSchema(name: String, index: Int, primitive: IMetaPrimitive) extends IDataColumnSchema {
  def getName: String = name
  def getIndex: Int = index
  def getMetaPrimitive: IMetaPrimitive = primitive
  override def toString: String = s"$name($index${Option(primitive).map(p => ": " + p.getType).getOrElse("")})"
}

class DataTableSchema(val entity: String, columns: Seq[DataColumnSchema]) extends IDataTableSchema {
  def getColumnCount: Int = columns.size
  def getColumnSchema(name: String): DataColumnSchema = columns.find(_.getName == name).orNull
  def getColumns: Seq[DataColumnSchema] = columns
  override def toString: String = columns.mkString("[", ", ", "]")
}

class DataRow(schema: DataTableSchema, values: Array[AnyRef]) extends IDataRow {
  private[data] var table: DataTable = _
  def getDataTable: DataTable = table
  def getValue(context: IContext, index: Int): AnyRef = values(index)
  def getValue(context: IContext, name: String): AnyRef = Option(schema.getColumnSchema(name)).map(c => values(c.getIndex)).orNull
  def getColumnIndex(name: String): Int = Option(schema.getColumnSchema(name)).map(_.getIndex).getOrElse(-1)
  override def toString: String = values.mkString("(", ", ", ")")
}

/** The associated rows of a row's association column also keep the association's value in that row (all its ids). */
class DataTable(schema: DataTableSchema, rows: java.util.List[DataRow], totalRowCount: Long,
                val associationValue: Option[AnyRef] = None) extends IDataTable {
  def getSchema: DataTableSchema = schema
  rows.forEach(_.table = this)
  /** The rows: the host's own rows (DataRow) to its Java callers, the interface's (IDataRow) through IDataTable. */
  def getRows: java.util.List[DataRow] with java.util.List[IDataRow] = rows.asInstanceOf[java.util.List[DataRow] with java.util.List[IDataRow]]
  def getRowCount: Int = rows.size
  def getTotalRowCount: Long = totalRowCount
  def iterator(): java.util.Iterator[IDataRow] = (getRows: java.util.List[IDataRow]).iterator()
}
