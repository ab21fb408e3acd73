// Stand-in for the host's connection bus: requests for data by OQL or XPath text, with their parameters.
package com.dravivo.systemwideinterfaces.connectionbus.requests.types

import com.dravivo.systemwideinterfaces.connectionbus.requests.{IParameterMap, IRetrievalSchema}

trait IGetRequest {
  def setQuery(query: String): Unit
  def getQuery: String
  def getRetrievalSchema: com.dravivo.basis.connectionbus.requests.RetrievalSchema
  def setRetrievalSchema(schema: IRetrievalSchema): Unit
  def setRetrieveCount(retrieveCount: Boolean): Unit
  def createParameterMap(): IParameterMap
  def setParameters(parameters: IParameterMap): Unit
}

trait IOQLTextGetRequest extends IGetRequest
trait IXPathTextGetRequest extends IGetRequest
