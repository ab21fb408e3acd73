/*
 * Runs an XPath aggregate query through the core against the action's context and returns the
 * result in a one-entry Java map under the value key, read as an integer or a float.
 */
package com.dravivo.webui.actions.client

import java.util

import com.dravivo.core.component.ICore
import com.dravivo.webui.WebUIException
import org.json.JSONObject

import scala.collection.JavaConversions._

class RetrieveXPathAggregateAction(core: ICore) extends ClientAction {
  setName(ClientActionConstants.RETRIEVE_XPATH_AGGREGATE)

  override def execute(params: JSONObject):util.Map[String, AnyRef] = {
    val xpathQuery = params.getString(ClientActionConstants.XPATH)
    val resultType = params.getString(ClientActionConstants.RESULT_TYPE)
    // Matching is exact and case-sensitive, so only "integer" and "float" are handled and any
    // other string throws.
    resultType match {
      case "integer" => mapAsJavaMap(
        Map(ClientActionConstants.VALUE -> core.retrieveXPathQueryAggregate(context, xpathQuery)))
      case "float" => {
        val float = core.retrieveXPathQueryAggregateDouble(context, xpathQuery)
        // A missing aggregate is reported as 0
        if (float == null)
          // This is a boxed Integer 0 rather than a Double, so a null float result reaches the
          // client as an integer.
          mapAsJavaMap(Map(ClientActionConstants.VALUE -> Integer.valueOf(0)))
        else
          mapAsJavaMap(Map(ClientActionConstants.VALUE -> float))
      }
      case other => throw new WebUIException("Unknown resulttype for XPath aggregate function: '" + other + "'")
    }
  }

}
