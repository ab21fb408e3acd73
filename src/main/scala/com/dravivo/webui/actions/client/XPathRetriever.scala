/*
 * Runs an XPath retrieval for a web client and packs the outcome into an ordered map holding
 * objects, optional aggregate values and an optional total count. retrieveWithSchema starts from a
 * widget schema and, when a grid is registered under the schema id, takes the row amount and
 * aggregate columns from that grid. retrieveWithoutSchema builds a generation schema and a
 * retrieval schema from a JSON description, including nested reference schemas. Both paths apply
 * the shared action settings, run the action and hand the table to getResult. When aggregates are
 * requested, the table's last row carries them, so getResult keeps that row out of the objects and
 * the companion converts it to BigDecimal values.
 */
package com.dravivo.webui.actions.client

import java.util

import com.dravivo.core.action.user.RetrieveXPathSchemaRawAction
import com.dravivo.core.component.ICore
import com.dravivo.core.objectmanagement.SchemeManager
import com.dravivo.systemwideinterfaces.DravivoRuntimeException
import com.dravivo.systemwideinterfaces.connectionbus.data.{IDataRow, IDataTable}
import com.dravivo.systemwideinterfaces.connectionbus.requests.{AggregateFunction, IRetrievalSchema}
import com.dravivo.systemwideinterfaces.core.IContext
import com.dravivo.webui.WebUIException
import com.dravivo.webui.actions.ActionUtil
import com.dravivo.webui.internal.WebUI
import com.dravivo.webui.model.forms.ModelColumnGrid
import com.dravivo.webui.pages.{SchemaHelper, WidgetSchema}
import org.json.{JSONArray, JSONObject}

import scala.collection.mutable

object XPathRetriever {
  /**
    * Translates the aggregate row (the last row of the table) to a list of BigDecimal,
    * one value per given column name.
    */
  private[client] def getAggregates(dataTable: IDataTable, columnNames: List[String],
                                    context: IContext, roundingMode: java.math.RoundingMode): List[java.math.BigDecimal] = {
    // The aggregate row is taken as the table's final row, and values come back in the order of
    // columnNames, e.g. columns ("a", "b") give a two-element list [value of a, value of b].
    val aggregateRow: IDataRow = dataTable.getRows.get(dataTable.getRowCount - 1)
    columnNames.map { columnName =>
      val value: Any = aggregateRow.getValue(context, columnName)
      toBigDecimal(value, roundingMode)
    }
  }

  /**
    * Converts any object to its 'BigDecimal' representation. Only the common
    * primitive types (and instances of BigDecimal) are supported. The rounding mode,
    * with a precision of 15 digits, is applied to doubles and floats only.
    *
    * @param any
    * The object to convert.
    * @return The BigDecimal instance, or null if the object was null.
    * @throws DravivoRuntimeException
    * If this method doesn't know how to convert the value.
    */
  private def toBigDecimal(any: Any, roundingMode: java.math.RoundingMode): java.math.BigDecimal = {
    // Fifteen significant digits, so with HALF_UP the double 0.1 becomes 0.100000000000000 rather
    // than its full binary expansion.
    val decimalPrecision = 15
    any match {
      // The null case comes first because the type patterns never match null, and the default
      // branch would call getClass on it.
      case `any` if null == any =>
        null
      // Integer and Long convert exactly, and the rounding mode is not used for them.
      case x: Integer =>
        new java.math.BigDecimal(x.intValue)
      case l: java.lang.Long =>
        new java.math.BigDecimal(l.longValue)
      case d: java.lang.Double =>
        new java.math.BigDecimal(d.doubleValue, new java.math.MathContext(decimalPrecision, roundingMode))
      case f: java.lang.Float =>
        // The float is widened to double first, so its binary error is carried along and then cut
        // to 15 digits.
        new java.math.BigDecimal(f.floatValue.toDouble, new java.math.MathContext(decimalPrecision, roundingMode))
      case b: java.math.BigDecimal =>
        b
      case _ =>
        throw new DravivoRuntimeException(
          "Can't convert value '" + any + "' of type '" + any.getClass + "' to BigDecimal")
    }
  }
}

/**
 * Holds the core, web UI, scheme manager and context that every retrieval uses; no fields change
 * between calls.
 */
class XPathRetriever(core: ICore, webUI: WebUI, schemeManager: SchemeManager, context: IContext) {
  private[client] def retrieveWithSchema(schema: WidgetSchema, xpath: String, schemaId: String,
                                         objectType: String, sortParam: JSONArray, offset: Long, amount: Long,
                                         shouldRetrieveCount: Boolean, includeAggregates: Boolean, flatList: Boolean): mutable.LinkedHashMap[String, Object] = {
    // schemaId must parse as a UUID; a lookup that finds no grid yields null, which selects the
    // caller's amount below.
    val grid: ModelColumnGrid =
      webUI.getGrid(java.util.UUID.fromString(schemaId)).asInstanceOf[ModelColumnGrid]
    val retrievalSchema: IRetrievalSchema = schema.getRetrievalSchema
    // Offset and sort are set before the grid branch so both branches share them.
    retrievalSchema.setOffset(offset)
    ActionUtil.addSortExpressions(core, retrievalSchema, objectType, sortParam)

    if (null == grid) {
      retrievalSchema.setAmount(amount)
    } else {
      // A registered grid overrides the amount parameter with its own row count.
      retrievalSchema.setAmount(grid.getNumberOfRows)

      if (includeAggregates) {
        import scala.collection.JavaConverters._
        // The definitions are copied into a LinkedHashMap to keep column order, which must match
        // the name list later passed to getResult so each aggregate lines up with its column.
        retrievalSchema.addAggregateRowDefinition(new java.util.LinkedHashMap[String, AggregateFunction](grid.getColumnNamesWithAggregates(core).asJava))
      }
    }

    val action: RetrieveXPathSchemaRawAction = new RetrieveXPathSchemaRawAction(context, xpath,
      shouldRetrieveCount, false, retrievalSchema)

    // Without a grid, or with a read-only grid, the action checks only read access.
    if (null == grid || !grid.isEditable) {
      action.setCheckOnlyReadAccess(true)
    }

    setActionProperties(action, objectType, schema.hasVirtualAttribute)
    val dataTable: IDataTable = action.call()

    // Column names are fetched again from the grid in the same order as the aggregate definitions;
    // without a grid none are passed.
    getResult(dataTable, schema.generationSchema, includeAggregates,
      if (grid == null) null else grid.getColumnNamesWithAggregates(core).map(_._1).toList,
      shouldRetrieveCount, schema.hasVirtualAttribute, flatList)
  }

  private[client] def retrieveWithoutSchema(jsonSchema: JSONObject,
                                            xpath: String, objectType: String,
                                            sortParam: JSONArray, offset: Long, amount: Long,
                                            shouldRetrieveCount: Boolean): mutable.LinkedHashMap[String, Object] = {
    val attributes: util.List[String] = ActionUtil.convertJSONArray(jsonSchema.optJSONArray(ClientActionConstants.ATTRIBUTES))
    val references: JSONObject = jsonSchema.optJSONObject(ClientActionConstants.REFERENCES)
    // Missing keys fall back to depth 0 and distinct false.
    val depth: Int = jsonSchema.optInt(ClientActionConstants.DEPTH)
    val distinct: Boolean = jsonSchema.optBoolean(ClientActionConstants.DISTINCT)
    val generationSchema: IRetrievalSchema = core.createRetrievalSchema
    generationSchema.setAssociationDepth(depth)
    generationSchema.setMetaObjectName(objectType)
    generationSchema.addAllMetaPrimitiveNames(attributes)

    if (null != references) {
      setReferences(generationSchema, references)
    }

    // The retrieval schema is derived from the generation schema, and the generation schema is
    // kept separately because getResult needs it for the objects.
    val retrievalSchema = SchemaHelper.createVirtualAttributeCompliantSchema(core, generationSchema)
    retrievalSchema.setDistinct(distinct)
    retrievalSchema.setAmount(amount)
    retrievalSchema.setOffset(offset)
    ActionUtil.addSortExpressions(core, retrievalSchema, objectType, sortParam)
    val generationAndRetrievalSchema = (generationSchema,retrievalSchema)

    val action: RetrieveXPathSchemaRawAction = new RetrieveXPathSchemaRawAction(context, xpath,
      shouldRetrieveCount, false, generationAndRetrievalSchema._2)
    val metaObject = core.getMetaObject(objectType)

    // With no attributes listed, all primitives of the entity are checked for virtual ones;
    // otherwise only the listed ones, and exists stops at the first virtual match, so a listed
    // name is validated only if it is reached.
    val hasVirtualAttribute: Boolean = if (attributes.size == 0) {
      import scala.collection.JavaConverters._
      metaObject.getMetaPrimitives.asScala.exists(mp => mp.isVirtual)
    } else {
      import scala.collection.JavaConverters._
      attributes.asScala.exists(attribute => {
        val metaPrimitive = metaObject.getMetaPrimitive(attribute)
        if (null == metaPrimitive) {
          throw new WebUIException(
            "Invalid attribute '" + attribute + "' for entity '" + objectType + "'")
        }
        metaPrimitive.isVirtual
      })
    }

    setActionProperties(action, objectType, hasVirtualAttribute)
    val dataTable: IDataTable = action.call()

    getResult(dataTable, generationAndRetrievalSchema._1,
      /*includeAggregates*/
      false, null, shouldRetrieveCount, hasVirtualAttribute, /*flatList*/ false)
  }

  private def setReferences(generationSchema: IRetrievalSchema, references: JSONObject): Unit = {
    val objectType: String = generationSchema.getMetaObjectName
    val metaObject = core.getMetaObject(objectType)
    val jsonParamsIter: util.Iterator[String] = references.keys

    // Each key of the references object names an association and maps to that reference's own
    // schema details.
    while (jsonParamsIter.hasNext) {
      val referenceName: String = jsonParamsIter.next
      val metaAssociationParent = metaObject.getMetaAssociationParent(referenceName)

      // If the association has this entity as parent and a child of another type, the child is the
      // referred type; otherwise, as for a self-reference, the association is looked up from the
      // child side and its parent type is used.
      val referredObjectType = if (null != metaAssociationParent && !(metaAssociationParent.getChild.getName.equals(objectType))) {
        metaAssociationParent.getChild.getName
      } else {
        metaObject.getMetaAssociationChild(referenceName).getParent.getName
      }

      val referenceSchemaDetails: JSONObject = references.getJSONObject(referenceName)
      // Attributes are required here: getJSONArray throws a JSONException when the key is missing,
      // unlike the opt calls.
      val attributes: util.List[String] = ActionUtil.convertJSONArray(
        referenceSchemaDetails.getJSONArray(ClientActionConstants.ATTRIBUTES))
      // Without an amount, -1 is passed on to the referred schema.
      val amount: Long = referenceSchemaDetails.optLong(ClientActionConstants.AMOUNT, -1L)
      val referredRetrievalSchema = core.createRetrievalSchema
      referredRetrievalSchema.addAllMetaPrimitiveNames(attributes)
      ActionUtil.addSortExpressions(core, referredRetrievalSchema,
        referredObjectType, referenceSchemaDetails.optJSONArray(ClientActionConstants.SORT))
      referredRetrievalSchema.setAmount(amount)
      referredRetrievalSchema.setAssociationDepth(-1)
      referredRetrievalSchema.setMetaObjectName(referredObjectType)

      val referenceSchema = core.createMetaAssociationSchema(
        referenceName, referredRetrievalSchema)
      generationSchema.addMetaAssociationSchema(referenceSchema)
    }

    // This replaces the depth read from the JSON in retrieveWithoutSchema, but only when
    // references were given.
    generationSchema.setAssociationDepth(-1)
  }

  private def setActionProperties(action: RetrieveXPathSchemaRawAction,
                                  objectType: String, hasVirtualAttribute: Boolean): Unit = {
    // The client query timeout is applied only when the configuration sets one.
    if (core.getConfiguration.getClientQueryTimeout != null) {
      action.setQueryExecutionTimeout(core.getConfiguration.getClientQueryTimeout)
    }

    // Subclasses of System.User with virtual attributes are not restricted by security
    val isUserSubclassWithVA: Boolean = hasVirtualAttribute && core.isSubClassOf("System.User", objectType)

    if (isUserSubclassWithVA) {
      action.setDoNotRestrictResultsBySecurity(true)
    }
  }

  private def getResult(dataTable: IDataTable, generationSchema: IRetrievalSchema,
                        includeAggregates: Boolean, columnWithAggregatesNames: List[String],
                        shouldRetrieveCount: Boolean, hasVirtualAttribute: Boolean,
                        flatList: Boolean): mutable.LinkedHashMap[String, Object] = {
    // Insertion order gives the map a fixed key order: objects, then aggregates, then count.
    val result: mutable.LinkedHashMap[String, Object] = new mutable.LinkedHashMap[String, Object]()

    if (dataTable == null) {
      // A null table yields an empty result; its count is an Integer 0, while the normal path
      // stores a Long.
      if (shouldRetrieveCount) {
        result.put(ClientActionConstants.COUNT, Integer.valueOf(0))
      }
      return result
    }

    import scala.collection.JavaConverters._
    // The last row holds the aggregates, so it is left out of the object rows
    val rows: scala.collection.mutable.Buffer[IDataRow] = if (includeAggregates)
      // For example, 11 rows with aggregates give object rows 0 to 9, and row 10 is read by
      // getAggregates.
      dataTable.getRows.subList(0, dataTable.getRowCount - 1).asScala
    else
      dataTable.getRows.asScala

    // A flat list always converts rows to instances and stores them directly, without a
    // SchemaObjects wrapper.
    if (flatList) {
      val objects = rows.map(schemeManager.getInstance(context, _))
      result.put(ClientActionConstants.MXOBJECTS, objects)
    } else {
      // Virtual attributes require instances from the scheme manager; otherwise the raw rows are
      // kept and wrapped with the generation schema.
      val schemaObjects = if (hasVirtualAttribute) {
        val objects = rows.map(schemeManager.getInstance(context, _))
        new SchemaObjects(None, Option(objects.toList), Option(generationSchema))
      } else {
        new SchemaObjects(Option(rows.toList), None, Option(generationSchema))
      }
      result.put(ClientActionConstants.MXOBJECTS, schemaObjects)
    }

    if (includeAggregates) {
      val aggregateValues: List[java.math.BigDecimal] = XPathRetriever.getAggregates(dataTable, columnWithAggregatesNames, context,
        webUI.getModelStore.getProjectSettings.getModelSettings.getDecimalRoundingMode)
      result.put(ClientActionConstants.AGGREGATES, aggregateValues)
    }

    if (shouldRetrieveCount) {
      // The count is the table's total row count, not the number of rows returned in this page.
      result.put(ClientActionConstants.COUNT, java.lang.Long.valueOf(dataTable.getTotalRowCount))
    }

    result
  }
}
