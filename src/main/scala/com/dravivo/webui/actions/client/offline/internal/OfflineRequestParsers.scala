/*
 * Parses the JSON bodies of offline synchronization and GUID-creation requests into request case
 * classes, giving None when a required part is absent or malformed. The synchronize reader needs
 * changes, extraGuidsToRetrieve, fileGuidMapping and returnObjects all to parse, while deletes and
 * incompatibleChanges may be absent. Each change is routed by synchronizeUtil.isOfflineGuid into
 * an offline or a runtime change, and parseMembers flattens its member values to optional strings.
 * Implementers supply synchronizeUtil and core, which turns GUID strings into identifiers.
 */
package com.dravivo.webui.actions.client.offline.internal

import com.dravivo.core.internal.ICore
import com.dravivo.systemwideinterfaces.core.IDravivoIdentifier
import com.dravivo.webui.actions.client.offline.SynchronizeUtil
import spray.json.DefaultJsonProtocol._
import spray.json._

import scala.language.postfixOps
import scala.util.Try

/**
 * As built by SynchronizeObjectsRequestReader, changes holds only the runtime-GUID changes and
 * failedChanges only the offline-GUID changes, each in request order.
 */
case class SynchronizeObjectsRequest(changes: Seq[RuntimeObjectIncomingChange],
                                     failedChanges: Seq[OfflineObjectIncomingChange],
                                     tempFileGuidMapping: Map[IDravivoIdentifier, String],
                                     extraGuids: Seq[IDravivoIdentifier],
                                     deletes: Map[IDravivoIdentifier, String],
                                     guidsToDeleteWithNonExistedEntities: Set[String],
                                     returnObjects: Boolean,
                                     incompatibleChanges: Option[Seq[OfflineObjectIncomingChange]]
                                    )

/**
 * Built only by CreateGuidsRequestReader, so every count is positive.
 */
case class CreateGuidsRequest(entities: Map[String, Int])

trait OfflineRequestParsers {
  protected val synchronizeUtil: SynchronizeUtil
  protected val core: ICore

  implicit object SynchronizeObjectsRequestReader extends RootJsonReader[Option[SynchronizeObjectsRequest]] {
    override def read(json: JsValue): Option[SynchronizeObjectsRequest] = {
      // Option(json) turns a null input into None, and a non-object also gives None; flatten then
      // merges the inner None of a failed parse.
      Option(json) collect {
        case jsObject: JsObject =>
          for {
            changes <- parseChanges(jsObject)
            extraGuids <- parseExtraGuidsToRetrieve(jsObject)
            uploadedFileMapping <- parseFileMapping(jsObject)
            returnObjects <- parseReturnObjects(jsObject)
          } yield {
            // Deletes cannot fail the request: a missing or non-object field gives empty
            // collections.
            val (deletes, guidsToDeleteWithNonExistedEntities) = parseDeletes(jsObject)
            val onlineChanges = changes.collect { case c: RuntimeObjectIncomingChange => c }
            val offlineChanges = changes.collect { case c: OfflineObjectIncomingChange => c }
            val incompatibleChanges = parseIncompatibleChanges(jsObject)
            SynchronizeObjectsRequest(onlineChanges, offlineChanges, uploadedFileMapping, extraGuids, deletes, guidsToDeleteWithNonExistedEntities, returnObjects, incompatibleChanges)
          }
      } flatten
    }

    def parseExtraGuidsToRetrieve(jsObject: JsObject): Option[Seq[IDravivoIdentifier]] = {
      jsObject.fields.get("extraGuidsToRetrieve") collect {
        // A missing key, a non-array value, a non-string element or a failing identifier
        // conversion all give None, which fails the whole request.
        case jsArray: JsArray => Try(jsArray.convertTo[Seq[String]].map(core.createDravivoIdentifier)).toOption
      } flatten
    }

    def parseFileMapping(jsObject: JsObject): Option[Map[IDravivoIdentifier, String]] = {
      jsObject.fields.get("fileGuidMapping") collect {
        case fileMapping: JsObject =>
          Try {
            fileMapping.fields.map {
              // For example {"tmp1":"abc"} becomes identifier(tmp1) -> "abc"; a non-string value
              // throws and Try turns it into None.
              case (tempFileId, objectId) => core.createDravivoIdentifier(tempFileId) -> objectId.convertTo[String]
            }
          }.toOption
      } flatten
    }

    def parseDeletes(jsObject: JsObject): (Map[IDravivoIdentifier, String], Set[String]) = {
      jsObject.fields.get("deletes") collect {
        case jsObj: JsObject =>
          // The syncId conversion runs inside Try.map, so a bad syncId also sends its guid to the
          // second set; e.g. {"g1":"s1","bad":"s2"} with "bad" not convertible gives (Map(id(g1)
          // -> "s1"), Set("bad")).
          jsObj.fields.foldLeft(Map.empty[IDravivoIdentifier, String], Set.empty[String]) {
            case ((guidsToDelete, unrecognizableGuidsToDelete), (guid, syncId)) =>
              Try(core.createDravivoIdentifier(guid)).map(mxid =>
                (guidsToDelete + (mxid -> syncId.convertTo[String]), unrecognizableGuidsToDelete)).getOrElse(
                (guidsToDelete, unrecognizableGuidsToDelete + guid)
              )
          }
      } getOrElse(Map.empty, Set.empty)
    }

    def parseReturnObjects(jsObject: JsObject): Option[Boolean] = {
      jsObject.fields.get("returnObjects") collect {
        // A non-boolean value or a missing key gives None, which fails the whole request.
        case jsBoolean: JsBoolean => jsBoolean.convertTo[Boolean]
      }
    }

    /**
     * Nothing here is wrapped in Try, so a missing guid, syncId, objectType or changes key, or a
     * wrong type, throws out of read rather than giving None; an absent or non-array field gives
     * None.
     */
    def parseIncompatibleChanges(jsObject: JsObject): Option[Seq[OfflineObjectIncomingChange]] = {
      jsObject.fields.get("incompatibleChanges") collect {
        case jsArray: JsArray =>
          for (fields <- jsArray.elements.map(_.asJsObject.fields)) yield {
            val guid = fields("guid").convertTo[String]
            val syncId = fields("syncId").convertTo[String]
            val objectType = fields("objectType").convertTo[String]

            val changesObj = fields("changes").asJsObject
            val members = parseMembers(changesObj)

            OfflineObjectIncomingChange(guid, objectType, syncId, members)
          }
      }
    }

    def parseChanges(jsObject: JsObject): Option[Seq[OfflineIncomingChange]] = {
      jsObject.fields.get("changes") collect {
        case jsArray: JsArray =>
          Try {
            for (fields <- jsArray.elements.map(_.asJsObject.fields)) yield {
              val guid = fields("guid").convertTo[String]
              val syncId = fields("syncId").convertTo[String]

              val changesObj = fields("changes").asJsObject
              val members = parseMembers(changesObj)

              // Only offline GUIDs need objectType; runtime changes keep the identifier and drop
              // the type.
              if (synchronizeUtil.isOfflineGuid(guid)) {
                OfflineObjectIncomingChange(guid, fields("objectType").convertTo[String], syncId, members)
              } else {
                RuntimeObjectIncomingChange(core.createDravivoIdentifier(guid), syncId, members)
              }
            }
          }.toOption
      } flatten
    }
  }

  /**
   * Each member must be an object with a "value" key; e.g.
   * {"a":{"value":"x"},"t":{"value":["p","q"]},"n":{"value":5},"z":{"value":null}} gives a ->
   * Some("x"), t -> Some("p,q"), n -> Some("5"), z -> None. A non-string array element throws a
   * MatchError.
   */
  private def parseMembers(jsObject: JsObject): Map[String, Option[String]] = {
    jsObject.fields.keys.map { memberName =>
      val value = jsObject.fields(memberName).asJsObject.fields("value")

      memberName -> (value match {
        case JsString(str) => Option(str)
        case JsArray(elements) => Option(elements.map { case JsString(str) => str }.mkString(","))
        case JsNull => None
        case _ => Option(value.toString)
      })
    }.toMap
  }

  implicit object CreateGuidsRequestReader extends RootJsonReader[Option[CreateGuidsRequest]] {
    override def read(json: JsValue): Option[CreateGuidsRequest] = json match {
      case obj: JsObject =>
        obj.fields.get("params").collect {
          case JsObject(params) => params.get("entities")
        }.flatten.collect {
          case JsObject(entities) =>
            val guidCounts = entities.collect {
              // Entries that are not numbers or are zero or negative are dropped here.
              case (entity, JsNumber(noGuids)) if noGuids > 0 => entity -> noGuids.intValue
            }
            // Any dropped entry rejects the request: {"A":3,"B":0} keeps one of two entries and
            // gives None.
            if (guidCounts.size == entities.size)
              Some(CreateGuidsRequest(guidCounts))
            else
              None
        }.flatten
      case _ => None
    }
  }
}
