/*
 * Shared request-handling helpers. They pull data validation feedback out of a failure, log how
 * many objects a request's client state holds, and build the security error texts used by
 * HashUtilImpl. Statistics go to the "RequestStatistics" logger at two levels. The trace level
 * gives a JSON summary with the session id, action name, total count and per-type counts. The warn
 * level gives a per-meta-object breakdown once the state reaches the configured size threshold.
 */
package com.dravivo.webui.requesthandling

import com.dravivo.core.objectmanagement.DataValidationInfo
import com.dravivo.systemwideinterfaces.core.{IDravivoObject, UserException}
import com.dravivo.systemwideinterfaces.core.meta.IMetaObject
import com.dravivo.thirdparty.org.json.JSONObject
import com.dravivo.util.Exceptions
import com.dravivo.webui.internal.WebUI

private[webui] object RequestHandlingUtilImpl extends RequestHandlingUtil {

  /**
   * Returns the feedback only when the exception found is a UserException in the DataValidation
   * category; any other result gives None.
   */
  def findValidationInfo(e: Throwable): Option[DataValidationInfo] = Exceptions.findException(e, classOf[UserException]) match {
    case exception: UserException if exception.getCategory == UserException.ExceptionCategory.DataValidation => Some(exception.getDataValidationFeedback)
    case _ => None
  }

  def logStateStatistics(webUI: WebUI, context: ClientContext): Unit = {

    val stateLogger = webUI.getLogger("RequestStatistics")
    val actionName = this.getClass.getSimpleName
    val objects = context.state.allObjects()

    def createJsonStats(): JSONObject = {
      def createDetailStats(): JSONObject = {
        val entityStatsJson = new JSONObject()
        // Counts objects per type, keyed by type name; for example, three "Order" objects and one
        // "Customer" object give {"Customer":1,"Order":3}.
        objects.groupBy(_.getType)
          .view.mapValues(_.size)
          .toSeq.sortBy(_._1)
          .foreach { case (entity, amount) => entityStatsJson.put(entity, amount) }
        entityStatsJson
      }

      val statsJson = new JSONObject()
      statsJson.put("session", context.getSession.getId)
      statsJson.put("action", actionName)
      statsJson.put("total", objects.size)
      statsJson.put("details", createDetailStats())
      statsJson
    }

    // The JSON is built only when there are objects and trace logging is on, so there is no cost
    // otherwise.
    if (objects.nonEmpty && stateLogger.isTraceEnabled) {
      stateLogger.trace("Request-State statistics: " + createJsonStats().toString())
    }

    // This check is independent of trace logging and uses >=, so with a threshold of 1000, exactly
    // 1000 objects already warns.
    if (objects.size >= webUI.getConfiguration.stateSizeWarningThreshold) {
      def createStateOverview() = {
        def persistance(metaObject: IMetaObject) = if (metaObject.isPersistable) ""; else " (NPE)"
        // Produces one line per meta object, sorted by name, such as " * Order: 3 objects", with "
        // (NPE)" appended when the meta object is not persistable.
        objects.groupBy(_.getMetaObject).toList.sortBy(_._1.getName).map {
          case (metaObject, objectList) => s" * ${metaObject.getName}${persistance(metaObject)}: ${objectList.size} objects"
        }.mkString("\n")
      }

      stateLogger.warn(s"Request state size of ${objects.size} objects exceeds the threshold of " +
        s"${webUI.getConfiguration.stateSizeWarningThreshold} objects. Request details: type '${actionName}' " +
        s"in session '${context.getSession.getId}'. State consists of: \n${createStateOverview()}")
    }
  }

  /**
   * Puts the numeric id and the object type into the message so that the rejected change can be
   * traced.
   */
  def wrongChangeMessage(obj: IDravivoObject, memberName: String, description: String): String =
    s"Applying change for '$memberName' of object with id '${obj.getId.toLong}' (${obj.getId.getObjectType}) " +
      s"failed for security reasons. $description"

  def wrongObjectMessage(obj: IDravivoObject, description: String): String =
    s"Attempt to illegally change a value for object with id '${obj.getId.toLong}' (${obj.getId.getObjectType}). $description"

}
