// Stand-in for the host's connection bus: the rows and columns a query returns.
package com.dravivo.systemwideinterfaces.connectionbus.data

import com.dravivo.systemwideinterfaces.core.IContext
import com.dravivo.systemwideinterfaces.core.meta.IMetaPrimitive

trait IDataColumnSchema {
  def getName: String
  def getIndex: Int
  /** The attribute the column holds (for an aggregate, one of its type); null for an id or another computed column. */
  def getMetaPrimitive: IMetaPrimitive
  /** The object id column. */
  def isPrimaryKey: Boolean = getName == "ID"
}

trait IDataTableSchema {
  def getColumnCount: Int
  def getColumnSchema(name: String): IDataColumnSchema
  def getColumnSchema(index: Int): IDataColumnSchema
}

trait IDataRow {
  def getValue(context: IContext, index: Int): AnyRef
  def getValue(context: IContext, name: String): AnyRef
  def getColumnIndex(name: String): Int
  def hasColumn(name: String): Boolean = getColumnIndex(name) >= 0
  /** The query that made the row read only what its context may read. */
  def hasReadAccess(index: Int): Boolean = true
  def getDataTable: IDataTable
}

trait IDataTable extends java.lang.Iterable[IDataRow] {
  def getSchema: IDataTableSchema
  def getRows: java.util.List[IDataRow]
  def getRowCount: Int
  /** With a count asked for: all rows that match, whatever the paging; else the number of rows. */
  def getTotalRowCount: Long
}
