/*
 * Computes a grid's per-column aggregate values over the objects an XPath selects. The grid is
 * looked up by the id parameter and gives its column names with their aggregate definitions. These
 * become the aggregate row definition of a new retrieval schema, which a raw XPath retrieval runs
 * with only read access checked. getAggregates then reads the values out of the resulting data
 * table by those column names.
 */
package com.dravivo.webui.actions.client

import java.util.LinkedHashMap
import java.util.UUID

import scala.collection.JavaConversions.mapAsJavaMap

import com.dravivo.basis.action.user.RetrieveXPathSchemaRawAction
import com.dravivo.basis.component.InternalCore
import com.dravivo.thirdparty.org.json.JSONObject
import com.dravivo.webui.actions.ActionUtil.getAggregates
import com.dravivo.webui.actions.ActionUtil.getObjectType
import com.dravivo.webui.internal.WebUI
import com.dravivo.webui.modelextensions.ModelGridExtensions._

class RetrieveAggregatesAction(core: InternalCore, webUI: WebUI) extends ClientAction() {

  setName(ClientActionConstants.RETRIEVE_AGGREGATES)

  override def execute(params: JSONObject): Map[String, Any] = {
    val xpath = params.getString(ClientActionConstants.XPATH)
    val gridId = params.getString(ClientActionConstants.ID)

    val schema = core.createRetrievalSchema()
    // UUID.fromString throws IllegalArgumentException if the id parameter is not a valid UUID.
    val aggregatesWithColumnName = webUI.getGrid(UUID.fromString(gridId)).getColumnNamesWithAggregates(core)
    // Copying into a LinkedHashMap keeps the iteration order of aggregatesWithColumnName in the
    // schema.
    schema.addAggregateRowDefinition(new LinkedHashMap(mapAsJavaMap(aggregatesWithColumnName)))
    schema.setMetaObjectName(getObjectType(xpath))
    schema.setAssociationDepth(-1)

    val action = new RetrieveXPathSchemaRawAction(context, xpath, false, false, schema, true);
    action.setCheckOnlyReadAccess(true)

    val dataTable = action.call()
    val aggregateValues = getAggregates(dataTable, aggregatesWithColumnName.keys, context)

    Map(
      ClientActionConstants.AGGREGATES -> aggregateValues)
  }
}
