/*
 * Handles XPath retrieval driven by a schema sent inside the request. Paging, sort and schema id
 * are read from the nested schema object, the XPath from the params. The work is handed to an
 * XPathRetriever built per call, and its Scala map is returned as a Java map.
 */
package com.dravivo.webui.actions.client

import com.dravivo.core.component.ICore
import com.dravivo.core.objectmanagement.SchemeManager
import com.dravivo.webui.actions.ActionUtil
import com.dravivo.webui.internal.WebUI
import org.json.JSONObject
import java.util
import java.util.UUID
import scala.collection.JavaConverters._

class RetrieveByXPathWithSchemaIdAction(
  webUI: WebUI, core: ICore, schemeManager: SchemeManager
) extends ClientAction {
  setName(ClientActionConstants.RETRIEVE_BY_XPATH_WITH_SCHEMA_ID)

  override def execute(params: JSONObject): util.Map[String, Object] = {
    val jsonSchema = params.getJSONObject(ClientActionConstants.SCHEMA)
    val xpath = params.getString(ClientActionConstants.XPATH)
    val objectType = ActionUtil.getObjectType(xpath)
    val sortParam = jsonSchema.optJSONArray(ClientActionConstants.SORT)
    // Missing offset or amount become -1, which is passed unchanged to the retriever.
    val offset = jsonSchema.optLong(ClientActionConstants.OFFSET, -1L)
    val amount = jsonSchema.optLong(ClientActionConstants.AMOUNT, -1L)
    val shouldRetrieveCount = params.optBoolean(ClientActionConstants.COUNT) // defaults to false
    // The schema id comes from the nested schema object, not from the top-level params.
    val schemaId = jsonSchema.getString(ClientActionConstants.ID)

    val retriever = new XPathRetriever(core, webUI, schemeManager, context())
    // Aggregates are always excluded and the result is always requested as a flat list.
    val result = retriever.retrieveWithSchema(
      schema = webUI.getSchema(UUID.fromString(schemaId)),
      xpath = xpath,
      schemaId = schemaId,
      objectType = objectType,
      sortParam = sortParam,
      offset = offset,
      amount = amount,
      shouldRetrieveCount = shouldRetrieveCount,
      includeAggregates = false,
      flatList = true
    )

    result.asJava
  }
}
