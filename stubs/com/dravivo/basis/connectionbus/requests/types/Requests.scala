// Stand-in for the host's connection bus: OQL and XPath requests (text, parameters, schema, security, count).
package com.dravivo.basis.connectionbus.requests.types

import scala.collection.mutable

import com.dravivo.basis.connectionbus.requests.{ResultType, RetrievalSchema}
import com.dravivo.systemwideinterfaces.connectionbus.requests.IRetrievalSchema
import com.dravivo.systemwideinterfaces.connectionbus.requests.IParameterMap
import com.dravivo.systemwideinterfaces.connectionbus.requests.types.{IGetRequest, IOQLTextGetRequest, IXPathTextGetRequest}

/** A parameter's value: one value, a range (begin and end) or a collection. */
sealed trait ParameterValue
case class SingleValue(value: Any) extends ParameterValue
case class RangeValue(begin: Any, end: Any) extends ParameterValue
case class CollectionValue(values: Seq[Any]) extends ParameterValue

class ParameterMap extends IParameterMap {
  val values: mutable.LinkedHashMap[String, ParameterValue] = mutable.LinkedHashMap.empty
  def put(name: String, value: Any): Unit = values(name) = SingleValue(value)
  def putRange(name: String, begin: Any, end: Any): Unit = values(name) = RangeValue(begin, end)
  def putCollection(name: String, collection: java.util.Collection[_]): Unit = {
    import scala.jdk.CollectionConverters._
    values(name) = CollectionValue(collection.asScala.toSeq)
  }
}

abstract class GetRequest extends IGetRequest {
  private var query: String = _
  private var schema: RetrievalSchema = _
  var securityDisabled = false
  var retrieveCount = false
  var parameters = new ParameterMap
  var resultType: ResultType = ResultType.RAW

  def setQuery(text: String): Unit = query = text
  def getQuery: String = query
  def getRetrievalSchema: RetrievalSchema = schema
  def setRetrievalSchema(s: IRetrievalSchema): Unit = schema = s match {
    case own: RetrievalSchema => own
    case other => val copy = new RetrievalSchema; copy.copyFrom(other); copy
  }
  def setSecurityDisabled(disabled: Boolean): Unit = securityDisabled = disabled
  def setRetrieveCount(count: Boolean): Unit = retrieveCount = count
  def createParameterMap(): IParameterMap = new ParameterMap
  def setParameters(p: IParameterMap): Unit = parameters = p.asInstanceOf[ParameterMap]
  def setResultType(t: ResultType): Unit = resultType = t
}

class OQLTextGetRequest extends GetRequest with IOQLTextGetRequest
class XPathTextGetRequest extends GetRequest with IXPathTextGetRequest
