package com.dravivo.webui.actions.client

import java.util.{List => JavaList, UUID}

import com.dravivo.basis.component.LocalComponent
import com.dravivo.thirdparty.org.json.JSONObject
import com.dravivo.webui.actions.ActionUtil.{buildSortMap, convertJSONArray}
import com.dravivo.webui.internal.WebUI
import com.dravivo.webui.jsonserialization.DravivoObjectConverter
import com.dravivo.webui.schemas.DataViewSchema
import com.dravivo.webui.{RetrieveUtils, WebUIException}

import scala.collection.JavaConverters._
import scala.util.Try

/**
 * Handles the retrieve-by-ids client action and always answers with an MXOBJECTS list, unless no
 * ids are given.
 */
class RetrieveByIdsAction(component: LocalComponent, webUI: WebUI) extends ClientAction {

  setName(ClientActionConstants.RETRIEVE_BY_IDS)

  private val core = component.core
  private val utils = new RetrieveUtils(component)

  override def execute(params: JSONObject): Map[String, Any] = {
    val ids = convertJSONArray(params.getJSONArray(ClientActionConstants.IDS)).asScala.map(idString => {
      core.createDravivoIdentifier(idString)
    })

    // An empty id list returns a map without the MXOBJECTS key; it also keeps `ids.head` below
    // from failing.
    if (ids.isEmpty) {
      return Map.empty
    }

    val jsonSchema = params.getJSONObject(ClientActionConstants.SCHEMA)
    // Offset and amount default to -1 when the schema omits them, and are narrowed to Int on
    // retrieval.
    val offset = jsonSchema.optLong(ClientActionConstants.OFFSET, -1L)
    val amount = jsonSchema.optLong(ClientActionConstants.AMOUNT, -1L)
    // The sort map is built against the first id's entity only.
    val objectType = ids.head.getObjectType
    val sortMap = buildSortMap(core, objectType, jsonSchema.optJSONArray(ClientActionConstants.SORT))

    // A missing or malformed schema id gives None, which selects the plain id-list retrieval.
    val schemaId: Option[UUID] = Try(UUID.fromString(jsonSchema.optString(ClientActionConstants.ID))).toOption
    val attributes: JavaList[String] = convertJSONArray(jsonSchema.optJSONArray(ClientActionConstants.ATTRIBUTES))

    val mxObjectMaps: Seq[Map[String, Any]] = schemaId.map(webUI.getDataViewSchema) match {
      case Some(schemaEntry: DataViewSchema) =>
        try {
          // The DataView branch retrieves by the first id only; the other ids, offset, amount and
          // sort are not used.
          val id = ids.head
          utils.retrieveById(context, id, schemaEntry)
            .map(DravivoObjectConverter.convert(context, _))
        } catch {
          case e: Exception =>
            throw new WebUIException(s"Exception while retrieving data for DataView '${schemaEntry.widgetId}'", e)
        }
      case None => {
        // Duplicate ids are removed before retrieval.
        val objs = core.retrieveIdList(context, ids.distinct.asJava, amount.intValue, offset.intValue, sortMap).asScala.toList
        if (attributes.size() > 0) {
          val schema = core.createRetrievalSchema()
          schema.addAllMetaPrimitiveNames(attributes)
          // Only the requested attributes are converted
          objs.map {
            obj => {
              DravivoObjectConverter.convert(context, obj, attributes.asScala.toSet)
            }
          }
        } else {
          objs.map (DravivoObjectConverter.convert(context, _))
        }
      }
    }
    val mapping: Map[String, Any] = Map(
      ClientActionConstants.MXOBJECTS -> mxObjectMaps
    )
    mapping
  }

}
