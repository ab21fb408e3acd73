// Stand-in for the host's raw XPath retrieve: the data table (rows of values) of an XPath with a retrieval schema
// (attributes, sort, paging, aggregate row) and the count when asked, as the core's retrieveXPathDataTable gives it.
package com.dravivo.basis.action.user

import com.dravivo.basis.connectionbus.data.DataTable
import com.dravivo.basis.connectionbus.requests.RetrievalSchema
import com.dravivo.systemwideinterfaces.connectionbus.requests.IRetrievalSchema
import com.dravivo.systemwideinterfaces.core.IContext

/** `flag`: every caller passes false; the stand-in gives it no meaning. */
class RetrieveXPathSchemaRawAction(context: IContext, xpath: String, retrieveCount: Boolean, flag: Boolean, schema: IRetrievalSchema) {
  private var doNotRestrictResultsBySecurity = false

  /** The stand-in checks read access only in any case. */
  def setCheckOnlyReadAccess(value: Boolean): Unit = ()
  /** Seconds; the stand-in's queries over the in-memory database end well within any timeout. */
  def setQueryExecutionTimeout(seconds: java.lang.Integer): Unit = ()
  /** Retrieves as a sudo context: entity access rules do not restrict the rows. */
  def setDoNotRestrictResultsBySecurity(value: Boolean): Unit = doNotRestrictResultsBySecurity = value

  def call(): DataTable = {
    val retrievalSchema = Option(schema).map {
      case own: RetrievalSchema => own
      case other => val own = new RetrievalSchema; own.copyFrom(other); own
    }
    context.getSession.getComponent.core.retrieveXPathDataTable(
      if (doNotRestrictResultsBySecurity) context.createSudoClone() else context, xpath, retrievalSchema, retrieveCount)
  }
}
