/*
 * Answers a model retrieval query by running its microflow rather than an XPath. The guid given
 * for each query parameter is retrieved, in the parameters' order, as the microflow's arguments.
 * The returned objects then go through RetrieveByQueryAction.answer with the query's cached
 * schema, so associations and partial members are handled as for an XPath query.
 */
package com.dravivo.webui.actions.client

import scala.jdk.CollectionConverters._

import spray.json.JsValue

import com.dravivo.basis.component.InternalCore
import com.dravivo.systemwideinterfaces.core.IDravivoObject
import com.dravivo.thirdparty.org.json.JSONObject
import com.dravivo.webui.actions.ActionUtil
import com.dravivo.webui.internal.WebUI
import com.dravivo.webui.requesthandling.ClientContext
import com.dravivo.webui.schemas.SchemaCache

/**
 * Retrieves the objects that a model retrieval query's microflow returns (one object or a list), called with the
 * query's parameters (object guids) in their order.
 */
class RetrieveByMicroflowAction(webUI: WebUI, core: InternalCore) extends ((ClientContext, JSONObject) => Either[Int, JsValue]) {
  import RetrieveByQueryAction._

  override def apply(context: ClientContext, params: JSONObject): Either[Int, JsValue] = {
    val query = allowedQuery(webUI, context, params)
    val arguments = query.getParameters.asScala.toSeq.map(parameter =>
      core.retrieveId(context, core.createDravivoIdentifier(parameterId(core, params, parameter.getName))))
    // A list is taken element by element, a single object becomes a one-element sequence, and any
    // other result gives no objects.
    val objects: Seq[IDravivoObject] = core.execute(context, query.getMicroflow, arguments: _*) match {
      case list: java.util.List[_] => list.asScala.toSeq.map(_.asInstanceOf[IDravivoObject])
      case obj: IDravivoObject => Seq(obj)
      case _ => Nil
    }
    val objectType = ActionUtil.getObjectType(query.getEntityPath.split("/").last)
    // There is no paging: hasMoreItems is false, and the count, when asked, is the list's size.
    Right(answer(webUI, context, query, objects, SchemaCache.getRetrievalSchema(query, objectType, core), hasMoreItems = false,
      Option.when(params.optBoolean(ClientActionConstants.COUNT))(objects.size.toLong)))
  }
}
