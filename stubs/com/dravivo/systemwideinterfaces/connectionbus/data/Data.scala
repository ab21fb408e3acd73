// Stand-in for the host's connection bus: the rows and columns a query returns.
package com.dravivo.systemwideinterfaces.connectionbus.data

import com.dravivo.systemwideinterfaces.core.IContext

trait IDataColumnSchema {
  def getName: String
  /** The object id column. */
  def isPrimaryKey: Boolean = getName == "ID"
}

trait IDataTableSchema {
  def getColumnSchema(name: String): IDataColumnSchema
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
