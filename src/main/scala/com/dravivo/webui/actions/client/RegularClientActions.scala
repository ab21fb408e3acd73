/*
 * Each function reads a request's params and acts through the core on objects that the request
 * state holds, retrieving only those it lacks. The outcome (new, committed, deleted or rolled back
 * objects) is recorded in context.state, from which the answer's state informs the client.
 * Functions returning Either answer a status code on Left (551 when validations are pending or a
 * commit returns nothing) and JSON on Right. The retrieve functions convert objects with
 * DravivoObjectConverter, and queryByPath builds its XPath and hands it to RetrieveByQueryAction.
 */
package com.dravivo.webui.actions.client

import java.util.{List => JavaList, UUID}

import scala.jdk.CollectionConverters._
import scala.util.Try

import spray.json._

import com.dravivo.basis.component.InternalCore
import com.dravivo.basis.objectmanagement.SchemeManager
import com.dravivo.systemwideinterfaces.DravivoRuntimeException
import com.dravivo.systemwideinterfaces.core.{IDravivoIdentifier, IDravivoObject}
import com.dravivo.thirdparty.org.json.JSONObject
import com.dravivo.util.paths.MetaObjectPath
import com.dravivo.webui.{RetrieveUtils, WebUIException}
import com.dravivo.webui.actions.ActionUtil.{buildSortMap, convertJSONArray}
import com.dravivo.webui.internal.WebUI
import com.dravivo.webui.jsonserialization.DravivoObjectConverter
import com.dravivo.webui.jsonserialization.XASJsonProtocol._
import com.dravivo.webui.requesthandling.ClientContext
import com.dravivo.webui.schemas.DataViewSchema

/**
 * The client API's object actions, as functions of the core, the request's context and its params.
 */
object RegularClientActions {

  def commit(core: InternalCore, context: ClientContext, params: JSONObject): Either[Int, JsValue] = {
    // A "guids" array takes precedence over a single "guid"; repeated guids collapse in the set,
    // so ["a", "a"] commits one object.
    val guids: Set[String] = if (params.has("guids")) {
      params.getJSONArray("guids").toCollection().asScala.map { _.toString }.toSet
    } else {
      Set(params.getString("guid"))
    }

    val mxids = guids.map(core.createDravivoIdentifier(_))

    // Pending validations for any of these ids block the whole commit, and nothing is committed.
    if (hasBreakingValidations(core, context, mxids)) {
      Left(551)
    } else {
      val mxobjOptions = getObjectsToCommit(core, context, mxids)

      val mxobjs =
        // When any id has no object in state or store, the commit stops with an exception before
        // core.commit runs; with ids {1, 2} and only 1 found, the message names Set(2).
        if (mxobjOptions.exists(_.isEmpty)) {
          throw new DravivoRuntimeException("Unable to find objects for guids: " + (mxids -- mxobjOptions.flatten.map(_.getId)).toString())
        } else {
          mxobjOptions.flatten.toList.asJava
        }
      val result = core.commit(context, mxobjs)
      // Only the objects that core.commit returned are marked, which can be fewer than were
      // passed.
      context.state.markAsCommitted(result.asScala.map(_.getId().toLong).toSeq)

      // A non-empty request that commits nothing is answered 551, the same status as pending
      // validations, and then nothing is marked as committed.
      val beforeCommitReturnedFalse = result.isEmpty && !mxobjs.isEmpty()
      if (beforeCommitReturnedFalse) {
        Left(551)
      } else {
        Right(JsObject.empty)
      }
    }
  }

  private def hasBreakingValidations(core: InternalCore, context: ClientContext, mxids: Set[IDravivoIdentifier]): Boolean = {
    context
      .getDataValidationList()
      .asScala
      .exists(dataValidation => {
        // The validation's guid becomes an identifier so it compares with the requested ids as
        // identifiers rather than as strings.
        mxids.contains(core.createDravivoIdentifier(dataValidation.guid))
      })
  }

  /**
   * Missing ids all become the same None in the set, which is enough because commit only asks
   * whether any None exists.
   */
  private def getObjectsToCommit(core: InternalCore, context: ClientContext, mxids: Set[IDravivoIdentifier]): Set[Option[IDravivoObject]] = {
    // An object held in the request state is used before a fresh retrieve. A null retrieve result becomes None.
    mxids.map(mxid =>
      context.state.getFromState(mxid.toLong).orElse(
        Option(core.retrieveId(context, mxid))))
  }

  def delete(core: InternalCore, context: ClientContext, params: JSONObject): Unit = {
    // Unlike commit, delete accepts only the "guids" array and has no single-guid form.
    val jGuids = params.getJSONArray(ClientActionConstants.GUIDS).toCollection()

    val ids = jGuids
      .asScala
      .map(guid =>
        core.createDravivoIdentifier(guid.asInstanceOf[String]))

    // Ids held in the request state are taken from there; the rest are fetched in one
    // retrieveIdList call.
    val objects = context.state.retrieveFromStateOrElse(context, ids.map(_.toLong).toSeq)(missing =>
      core.retrieveIdList(context, missing.map(core.createDravivoIdentifier).asJava).asScala.toSeq)
    core.delete(context, objects.asJava)
    // The ids of exactly the objects handed to core.delete are marked.
    context.state.markAsDeleted(objects.map(_.getId().toLong))
  }

  def instantiate(core: InternalCore, context: ClientContext, params: JSONObject): JsValue = {
    val objectType = params.getString(ClientActionConstants.OBJECT_TYPE);

    val mxObject = core.instantiate(context, objectType)
    // The client gets the new object with the answer's state.
    context.state.addResultObjects(Seq(mxObject))
    // The new id is sent as a decimal string, for example {"actionResult": "12345"}.
    Map(ClientActionConstants.ACTION_RESULT -> mxObject.getId.toLong.toString).toJson
  }

  def rollback(core: InternalCore, context: ClientContext, params: JSONObject): Unit = {
    val guids = params.getJSONArray("guids").toCollection.asScala.map(_.toString)
    val mxids = guids.toSet[String].map(core.createDravivoIdentifier)
    // Objects that cannot be retrieved are skipped.
    val rolledBack = mxids.flatMap(mxid => context.state.getFromState(mxid.toLong).orElse(Option(core.retrieveId(context, mxid)))
      .map(core.rollback(context, _: IDravivoObject)))
    // Only ids that were found and rolled back are marked.
    context.state.markAsRolledBack(rolledBack.map(_.getId().toLong).toSeq)
  }

  def validate(context: ClientContext, params: JSONObject): Either[Int, JsValue] =
    // A non-empty validation list yields result code 551; an empty list returns an empty object.
    context.getDataValidationList.isEmpty match {
      case false => Left(551)
      case true  => Right(JsObject.empty)
    }

  def retrieveByPath(webUI: WebUI, core: InternalCore, context: ClientContext, params: JSONObject): JsValue = {
    // pre-process input
    val id = params.getString("id")
    val path = params.getString("path")
    val direction = params.getString("direction")
    val entity = params.optString("entity", null) // null when not specified
    // retrieve result
    val mxObject = context.state.getFromState(id.toLong).getOrElse(core.retrieveId(context, core.createDravivoIdentifier(id)))
    // Any direction other than exactly "reverse" follows the path forwards.
    val isReverse = direction == "reverse"
    val MxObjects = core.retrieveByPath(context, mxObject, path, entity, isReverse).asScala.toList
    // post-process output
    // return data response map
    AnyJsonWriter.write(Map(ClientActionConstants.MXOBJECTS -> MxObjects.map(DravivoObjectConverter.convert(context, _))))
  }

  /** A background job of executemicroflow: {"status": "running"} while it runs, then {"status": "done", "actionResult": ...}. */
  def pollBackgroundJob(runner: StoredAsyncActionRunner, context: ClientContext, json: JSONObject): Either[Int, JsValue] = {
    // It reads "params" itself, so this function needs the whole request object rather than its
    // params.
    val asyncId = json.getJSONObject("params").getLong(ClientActionConstants.ASYNC_ID)
    Right(runner.poll(context, asyncId) match {
      case None => JsObject("status" -> JsString("running"))
      // A finished job's result fields are kept and "status" is added, for example
      // {"actionResult": 3, "status": "done"}.
      case Some(result) => JsObject(result.fields + ("status" -> JsString("done")))
    })
  }

  def retrieveByIds(webUI: WebUI, core: InternalCore, context: ClientContext, params: JSONObject): JsValue = {
    val utils = new RetrieveUtils(webUI.getRuntime.getMainComponent)
    val ids = convertJSONArray(params.getJSONArray(ClientActionConstants.IDS)).asScala.map(idString => {
      core.createDravivoIdentifier(idString)
    })

    // An empty id list answers {} with no "mxobjects" member.
    if (ids.isEmpty) {
      return JsObject.empty
    }

    val jsonSchema = params.getJSONObject(ClientActionConstants.SCHEMA)
    // -1 stands for a missing offset or amount and is handed to retrieveIdList as an int.
    val offset = jsonSchema.optLong(ClientActionConstants.OFFSET, -1L)
    val amount = jsonSchema.optLong(ClientActionConstants.AMOUNT, -1L)
    // The first id decides the entity, and the sort attributes are checked against it.
    val objectType = ids.head.getObjectType
    val sortMap = buildSortMap(core, objectType, jsonSchema.optJSONArray(ClientActionConstants.SORT))

    // A missing id gives the empty string, which UUID.fromString refuses, so the result is None
    // and no data view schema is used.
    val schemaId: Option[UUID] = Try(UUID.fromString(jsonSchema.optString(ClientActionConstants.ID))).toOption
    val attributes: JavaList[String] = convertJSONArray(jsonSchema.optJSONArray(ClientActionConstants.ATTRIBUTES))

    val mxObjectMaps: Seq[Map[String, Any]] = schemaId.map(webUI.getDataViewSchema) match {
      // With a data view schema only the first id is retrieved, along with the objects its
      // associations reach; offset, amount and sort do not apply here.
      case Some(schemaEntry: DataViewSchema) =>
        try {
          val id = ids.head
          utils.retrieveById(context, id, schemaEntry)
            .map(DravivoObjectConverter.convert(context, _))
        } catch {
          case e: Exception =>
            throw new WebUIException(s"Exception while retrieving data for DataView '${schemaEntry.widgetId}'", e)
        }
      case None => {
        // Without a schema, repeated ids are dropped, and the list is paged and sorted by the
        // request.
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
    AnyJsonWriter.write(mapping)
  }

  def queryByPath(webUI: WebUI, core: InternalCore, schemeManager: SchemeManager, context: ClientContext,
                  params: JSONObject): Either[Int, JsValue] = {
    val query = RetrieveByQueryAction.allowedQuery(webUI, context, params)
    // The objects at the end of the query's entity path, reached from the object given for its (first) parameter:
    // "A/a1/B/a2/C" gives "//C[a2/B/a1/A/id = <guid>]".
    val path = MetaObjectPath(query.getEntityPath)
    // Each step is paired with the entity it leaves, and the pairs are reversed so the path runs
    // from the end entity back to the start.
    val backwards = path.steps.zip(path.startMetaObjectName +: path.steps.map(_.metaObjectName)).reverse
      .map { case (step, from) => s"${step.associationName}/$from" }.mkString("/")
    // Only the query's first parameter is used; it supplies the start object's id.
    val start = RetrieveByQueryAction.parameterId(core, params, query.getParameters.get(0).getName)
    val xpath = s"//${path.endMetaObjectName}[$backwards/id = $start]"
    Right(RetrieveByQueryAction.retrieve(webUI, core, schemeManager, context, query, xpath, params))
  }
}
