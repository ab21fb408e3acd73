package com.dravivo.webui.actions.client

import scala.jdk.CollectionConverters._

import spray.json.JsValue

import com.dravivo.basis.action.user.RetrieveXPathSchemaRawAction
import com.dravivo.basis.component.InternalCore
import com.dravivo.basis.connectionbus.requests.RetrievalSchema
import com.dravivo.basis.objectmanagement.SchemeManager
import com.dravivo.systemwideinterfaces.core.{IDravivoObject, UserException}
import com.dravivo.thirdparty.org.json.JSONObject
import com.dravivo.webui.{FullQueryResult, PartialQueryResult, QueryResult, RetrieveUtils}
import com.dravivo.webui.actions.ActionUtil
import com.dravivo.webui.internal.WebUI
import com.dravivo.webui.jsonserialization.DravivoObjectConverter
import com.dravivo.webui.jsonserialization.XASJsonProtocol.AnyJsonWriter
import com.dravivo.webui.model.forms.ModelRetrievalQuery
import com.dravivo.webui.requesthandling.ClientContext
import com.dravivo.webui.schemas.SchemaCache

/**
 * Retrieves the objects of a model retrieval query's XPath, its parameters ($Name) given as object guids.
 */
class RetrieveByQueryAction(webUI: WebUI, core: InternalCore) extends ((ClientContext, JSONObject) => Either[Int, JsValue]) {
  import RetrieveByQueryAction._

  override def apply(context: ClientContext, params: JSONObject): Either[Int, JsValue] = {
    val query = allowedQuery(webUI, context, params)
    val xpath = query.getParameters.asScala.foldLeft(query.getXPath) { (xpath, parameter) =>
      xpath.replace("$" + parameter.getName, parameterId(core, params, parameter.getName).toString)
    }
    Right(retrieve(webUI, core, webUI.getRuntime.getMainComponent.schemeManager(), context, query, xpath, params))
  }
}

object RetrieveByQueryAction {
  val QueryId = "queryId"
  val Parameters = "parameters"

  /** The query the request names; refused, and logged, when none of the user's roles may run it. */
  def allowedQuery(webUI: WebUI, context: ClientContext, params: JSONObject): ModelRetrievalQuery = {
    val query = webUI.getRetrievalQuery(params.getString(QueryId))
    val allowedRoles = query.getAllowedUserRoleSets.asScala.flatMap(_.userRoles).toSet
    if (!context.isSudo && allowedRoles.intersect(context.getSession.getUserRolesNames.asScala).isEmpty) {
      webUI.getLogger.warn(s"User '${context.getSession.getUserName}' attempted to retrieve data with query '${query.getQueryId}', " +
        "but does not have the required permissions")
      throw new UserException(UserException.ExceptionCategory.Security, "Retrieving data failed for security reasons: " + query.getQueryId)
    }
    query
  }

  /** The id of the object given (by its guid) for a query parameter. */
  def parameterId(core: InternalCore, params: JSONObject, name: String): Long =
    core.createDravivoIdentifier(params.getJSONObject(Parameters).getString(name)).toLong

  /** The objects of the XPath with the query's schema, paged (offset, amount), sorted and counted as asked. */
  def retrieve(webUI: WebUI, core: InternalCore, schemeManager: SchemeManager, context: ClientContext,
               query: ModelRetrievalQuery, xpath: String, params: JSONObject): JsValue = {
    val objectType = ActionUtil.getObjectType(xpath)
    val schema = SchemaCache.getRetrievalSchema(query, objectType, core)
    val offset: Long = params.optLong(ClientActionConstants.OFFSET, 0L)
    schema.setOffset(offset)
    schema.setAmount(params.optLong(ClientActionConstants.AMOUNT, -1L))
    ActionUtil.addSortExpressions(core, schema, objectType, params.optJSONArray(ClientActionConstants.SORT))
    val action = new RetrieveXPathSchemaRawAction(context, xpath, true, false, schema)
    action.setCheckOnlyReadAccess(true)
    val table = action.call()
    val requested = table.getRows.asScala.toSeq.map(schemeManager.getInstance(context, _))
    answer(webUI, context, query, requested, schema, table.getTotalRowCount > (offset max 0) + requested.size,
      Option.when(params.optBoolean(ClientActionConstants.COUNT))(table.getTotalRowCount))
  }

  /**
   * The query's result as the client gets it: the requested ids, the objects (with those that the schema's
   * associations reach) as "mxobjects" when whole or "partialObjects" when the query uses only some members,
   * whether there are more, and the count when asked.
   */
  def answer(webUI: WebUI, context: ClientContext, query: ModelRetrievalQuery, requested: Seq[IDravivoObject],
             schema: RetrievalSchema, hasMoreItems: Boolean, count: Option[Long]): JsValue = {
    val associated = new RetrieveUtils(webUI.getRuntime.getMainComponent).retrieveAssociated(context, requested, schema)
    val withSchemas = (requested.map(_ -> schema) ++ associated).distinctBy(_._1.getId().toLong)
    val objects = withSchemas.map(_._1)
    val result: QueryResult =
      if (query.getUsedAttributes.isEmpty) FullQueryResult(requested.map(_.getId()), objects, hasMoreItems, count)
      else PartialQueryResult(requested.map(_.getId()), objects, hasMoreItems, count)
    val members = withSchemas.map { case (o, s) => o.getId().toLong -> RetrieveUtils.memberNames(s) }.toMap
    def convert(objects: Seq[IDravivoObject]) = objects.map(o => DravivoObjectConverter.convert(context, o, members(o.getId().toLong)))
    AnyJsonWriter.write(result match {
      case FullQueryResult(ids, all, more, n) =>
        Map(ClientActionConstants.IDS -> ids.map(_.toLong.toString), ClientActionConstants.MXOBJECTS -> convert(all),
          "hasMoreItems" -> more) ++ n.map(ClientActionConstants.COUNT -> _)
      case PartialQueryResult(ids, partial, more, n) =>
        Map(ClientActionConstants.IDS -> ids.map(_.toLong.toString), "partialObjects" -> convert(partial),
          "hasMoreItems" -> more) ++ n.map(ClientActionConstants.COUNT -> _)
    })
  }
}
