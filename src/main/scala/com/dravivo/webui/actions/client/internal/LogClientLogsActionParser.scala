/*
 * Turns a JSON request of client log entries into an optional LogsActionParams, returning None
 * when the envelope, the id or every entry is invalid. The implicit reader walks request, params,
 * id, then logs. Any entry missing a valid t, m, n or l field is dropped rather than failing the
 * request. LogObject.getNode then normalizes node names.
 */
package com.dravivo.webui.actions.client.internal

import com.dravivo.logging.LogLevel
import spray.json._

trait LogClientLogsActionParser {
  val DEFAULT_NODE = "Client"
  val VALID_LOG_PREFIX = "Client_"

  case class LogObject(timestamp: Long, message: String, level: LogLevel, node: String) {
    // Node names other than the default one are forced under VALID_LOG_PREFIX
    def getNode(): String =
      // For example "" gives "Client", "Api" gives "Client_Api", and "Client" or "Client_Api" stay
      // unchanged.
      node match {
        case _ if node.isEmpty                => DEFAULT_NODE
        case e if !node.startsWith(VALID_LOG_PREFIX) && e != DEFAULT_NODE => VALID_LOG_PREFIX.concat(node)
        case _ => node
      }
  }

  case class LogsActionParams(
      id: String,
      logs: Seq[LogObject]
  )

  implicit object LogClientLogsActionReader extends RootJsonReader[Option[LogsActionParams]] {

    private val LogLevels = LogLevel.values()
    private val MAX_LOGS_PER_REQUEST = 1000
    private val MAX_ID_LENGTH = 50

    def read(json: JsValue): Option[LogsActionParams] = {
      for {
        request <- Option(json).collectFirst { case obj: JsObject => obj }
        params <- request.fields.get("params").collectFirst { case obj: JsObject => obj }
        // An id that is empty or longer than 50 characters makes the whole result None.
        id <- params.fields.get("id").collectFirst { case str @ JsString(_) if isValidId(str) => str.value }
        logs <- params.fields
          .get("logs")
          .collectFirst {
            // A non-array or empty logs value fails the whole request.
            case JsArray(values) if values.nonEmpty =>
              values
                .flatMap {
                  case JsObject(fields) =>
                    for {
                      timestamp <- fields.get("t").collectFirst { case num @ JsNumber(_) if isValidTimeStamp(num) => num.value.toLong }
                      message <- fields.get("m").collectFirst { case JsString(value) if value.nonEmpty => value }
                      node <- fields.get("n").collectFirst { case JsString(value) => value }
                      levelIndex <- fields.get("l").collectFirst { case num @ JsNumber(_) if isValidLogLevel(num) => num.value.toInt }
                      // Indexing cannot throw, because isValidLogLevel has already bounded
                      // levelIndex to the LogLevels range.
                      level = LogLevels(levelIndex)

                    } yield LogObject(timestamp, message, level, node)

                  case _ => None
                }
                .take(MAX_LOGS_PER_REQUEST)
          }
        // If every entry was dropped, the request yields None.
        if logs.nonEmpty

      } yield LogsActionParams(id, logs)
    }

    def isValidId(x: JsString): Boolean =
      x.value.nonEmpty && x.value.length <= MAX_ID_LENGTH

    def isValidTimeStamp(x: JsNumber): Boolean =
      // isValidLong rejects fractions such as 1.5, so the later toLong cannot silently truncate.
      x.value.isValidLong && x.value > 0

    def isValidLogLevel(x: JsNumber): Boolean =
      x.value >= 0 && x.value < LogLevels.length && x.value.isValidInt
  }
}
