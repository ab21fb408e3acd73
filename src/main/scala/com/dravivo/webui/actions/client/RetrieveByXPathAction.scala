package com.dravivo.webui.actions.client

import java.util.UUID

import scala.jdk.CollectionConverters._

import spray.json.JsValue

import com.dravivo.basis.component.InternalCore
import com.dravivo.basis.connectionbus.requests.RetrievalSchema
import com.dravivo.systemwideinterfaces.connectionbus.data.{IDataRow, IDataTable}
import com.dravivo.systemwideinterfaces.connectionbus.requests.IRetrievalSchema
import com.dravivo.systemwideinterfaces.core.IDravivoObject
import com.dravivo.thirdparty.org.json.JSONArray
import com.dravivo.thirdparty.org.json.JSONObject
import com.dravivo.webui.RetrieveUtils
import com.dravivo.webui.actions.ActionUtil
import com.dravivo.webui.internal.WebUI
import com.dravivo.webui.jsonserialization.DravivoObjectConverter
import com.dravivo.webui.jsonserialization.XASJsonProtocol.AnyJsonWriter
import com.dravivo.webui.model.forms.ModelColumnGrid
import com.dravivo.webui.pages.WidgetSchema
import com.dravivo.webui.requesthandling.ClientContext
import com.dravivo.webui.schemas.GridSchema

/**
 * Plain data holder. Nothing here checks amount or sort.
 */
case class ReferenceSpec(
  attributes: Seq[String],
  amount: Long,
  sort: JSONArray)

/**
 * Retrieves the objects of an XPath, with the schema of a grid or a data view (by id; a grid's row count is the
 * amount, and its aggregates when asked) or the one the request gives (attributes, references, depth, distinct);
 * sorted, paged and counted as asked. Answers mxobjects (the members the schema retrieves), count, aggregates.
 */
class RetrieveByXPathAction(webUI: WebUI, core: InternalCore) extends ((ClientContext, JSONObject) => Either[Int, JsValue]) {
  private val schemeManager = webUI.getRuntime.getMainComponent.schemeManager()

  override def apply(context: ClientContext, params: JSONObject): Either[Int, JsValue] = {
    val xpath = params.getString(ClientActionConstants.XPATH)
    val objectType = ActionUtil.getObjectType(xpath)
    val jsonSchema = Option(params.optJSONObject(ClientActionConstants.SCHEMA)).getOrElse(new JSONObject())
    val sortParam = jsonSchema.optJSONArray(ClientActionConstants.SORT)
    val offset = jsonSchema.optLong(ClientActionConstants.OFFSET, -1L)
    val amount = jsonSchema.optLong(ClientActionConstants.AMOUNT, -1L)
    val shouldRetrieveCount = params.optBoolean(ClientActionConstants.COUNT)
    val retriever = new XPathRetriever(core, webUI, schemeManager, context)

    val result = Option(jsonSchema.optString(ClientActionConstants.ID, null)) match {
      case Some(schemaId) =>
        val id = UUID.fromString(schemaId)
        val (schema, isGrid) = webUI.getGrid(id) match {
          case _: ModelColumnGrid => (widgetSchemaOf(webUI.getGridSchema(id)), true)
          case _ => (webUI.getSchema(id), false)
        }
        retriever.retrieveWithSchema(schema, xpath, schemaId, objectType, sortParam, offset, amount, shouldRetrieveCount,
          includeAggregates = isGrid && params.optBoolean(ClientActionConstants.AGGREGATES), flatList = false)
      case None =>
        retriever.retrieveWithoutSchema(jsonSchema, xpath, objectType, sortParam, offset, amount, shouldRetrieveCount)
    }
    Right(AnyJsonWriter.write(result.map {
      case (key, objects: SchemaObjects) => key -> toClientObjects(context, objects)
      case other => other
    }))
  }

  /** A grid's schema: the members of its columns, whole objects where a column shows a virtual attribute. */
  private def widgetSchemaOf(gridSchema: GridSchema): WidgetSchema = {
    val schema = gridSchema.createRetrievalSchema
    new WidgetSchema(gridSchema.id, schema, gridSchema.hasVirtualAttributes, Set.empty, schema, core)
  }

  /**
   * The objects, then the objects that the schema's association schemas reach (each once, with its schema's members):
   * from the rows' associated rows, or retrieved for objects made whole.
   */
  private def toClientObjects(context: ClientContext, schemaObjects: SchemaObjects): Seq[Map[String, Any]] = {
    val objects = schemaObjects.objects.getOrElse(schemaObjects.rows.toList.flatten.map(schemeManager.getInstance(context, _)))
    val schema = schemaObjects.generationSchema.map(_.asInstanceOf[RetrievalSchema]).getOrElse(new RetrievalSchema)
    val associated = if (schemaObjects.objects.isDefined)
      new RetrieveUtils(webUI.getRuntime.getMainComponent).retrieveAssociated(context, objects, schema)
    else associatedRows(context, schemaObjects.rows.toList.flatten, schema)
    ((objects.map(_ -> (schema: IRetrievalSchema)) ++ associated).distinctBy(_._1.getId().toLong)).map { case (obj, objSchema) =>
      DravivoObjectConverter.convert(context, obj, RetrieveUtils.memberNames(objSchema))
    }
  }

  private def associatedRows(context: ClientContext, rows: Seq[IDataRow], schema: RetrievalSchema): Seq[(IDravivoObject, RetrievalSchema)] =
    schema.getMetaAssociationSchemas.asScala.toSeq.flatMap { association =>
      val nested = rows.flatMap(row => Option(row.getValue(context, association.getMetaAssociationName)).collect {
        case table: IDataTable => table.getRows.asScala.toSeq
      }.getOrElse(Nil))
      nested.map(row => (schemeManager.getInstance(context, row): IDravivoObject) -> association.getRetrievalSchema) ++
        associatedRows(context, nested, association.getRetrievalSchema)
    }
}
