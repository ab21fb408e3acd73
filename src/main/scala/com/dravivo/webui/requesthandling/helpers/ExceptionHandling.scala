package com.dravivo.webui.requesthandling.helpers

import spray.json._

import com.dravivo.basis.action.Context
import com.dravivo.systemwideinterfaces.core.UserException
import com.dravivo.util.Exceptions
import com.dravivo.webui.internal.WebUI
import com.dravivo.webui.jsonserialization.ResultSerializer
import com.dravivo.webui.requesthandling.RequestHandlingUtilImpl

object ExceptionHandling {

  /**
   * Writes what the client is told of a failed action and gives its status: 551 for a data validation (its
   * messages go with the context's validations), 560 with the message of a user error, else 560 with a
   * general message while the error itself is logged.
   */
  def processException(webUI: WebUI, context: Option[Context], exception: Exception, resultSerializer: ResultSerializer): Int =
    RequestHandlingUtilImpl.findValidationInfo(exception) match {
      case Some(info) =>
        context.foreach { c => if (!c.getDataValidationList.contains(info)) c.addDataValidation(info) }
        551
      case None =>
        val description = Option(Exceptions.findException(exception, classOf[UserException])) match {
          case Some(e) => e.getMessage
          case None =>
            webUI.getLogger.error("An error occurred while executing an action", exception)
            "An error occurred while executing an action. See the runtime log for details."
        }
        resultSerializer.generateJsResult(JsObject("type" -> JsString("exception"), "description" -> JsString(description)))
        560
    }
}
