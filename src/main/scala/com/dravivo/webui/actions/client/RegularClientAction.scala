package com.dravivo.webui.actions.client

import spray.json.{JsObject, JsValue}

import com.dravivo.basis.session.Session
import com.dravivo.m2ee.api.{IMxRuntimeRequest, IMxRuntimeResponse}
import com.dravivo.thirdparty.org.json.JSONObject
import com.dravivo.webui.internal.{Configuration, WebUI}
import com.dravivo.webui.jsonserialization.ResultSerializer
import com.dravivo.webui.requesthandling.ClientContext
import com.dravivo.webui.requesthandling.helpers._

/**
 * Runs a function of the request's context and the request as a client action: in the session of the request (401,
 * or 460 when a newer login ended it), answering the function's result object with status 200, or only the
 * status it gives; the context's data validations and feedback follow either way (the feedback that a background
 * job of the request adds later comes with the job's poll).
 */
class RegularClientAction(protected val webUI: WebUI, action: RegularClientAction.Fn) extends ClientAction2
    with SessionHandling with ContextHandling with ProfileHandling with FeedbackHandling {
  protected val configuration: Configuration = webUI.getConfiguration

  override def execute(jsonRequest: JSONObject, resultWriter: ResultSerializer, request: IMxRuntimeRequest,
                       response: IMxRuntimeResponse): Unit =
    getSessionFromRequestSafe(request) match {
      case None => response.setStatus(if (sessionKilledByNewLogin(request)) 460 else 401)
      case Some(session) => profileRequest(jsonRequest, request, session)(run(session, jsonRequest, resultWriter, request, response))
    }

  private def run(session: Session, jsonRequest: JSONObject, resultWriter: ResultSerializer, request: IMxRuntimeRequest,
                  response: IMxRuntimeResponse): Unit = {
    session.keepAlive()
    inContext(session, request, response) { context =>
      try {
        action(context, jsonRequest) match {
          case Right(result) =>
            response.setStatus(200)
            resultWriter.generateJsResult(result)
          case Left(status) => response.setStatus(status)
        }
      } catch {
        case e: Exception => response.setStatus(ExceptionHandling.processException(webUI, Some(context), e, resultWriter))
      }
      writeValidationsAndFeedback(context, resultWriter)
      context.getFeedbackList.clear() // handed on; what a background job adds later goes with its poll
    }
  }
}

object RegularClientAction {
  type Fn = (ClientContext, JSONObject) => Either[Int, JsValue]

  def apply(webUI: WebUI, action: Fn): ClientAction2 = new RegularClientAction(webUI, action)

  /** An Fn written in Java, where Int is no type argument. */
  abstract class JavaFn extends Fn {
    /** The function of the request's params, run on the request's state as usesState runs it. */
    protected def withState(webUI: WebUI, f: Fn): Fn = Helpers.usesState(webUI, Helpers.liftEither(f))
  }

  object Helpers {
    /**
     * Runs the action on the request's state (the objects and changes the client sent); the answer gets the
     * state the client must take, with change hashes when strict change hash verification is on.
     */
    def usesState(webUI: WebUI, f: Fn): Fn = {
      val w = webUI
      val stateHandling = new StateHandling { protected val webUI: WebUI = w }
      (context, json) => {
        val (result, state) = stateHandling.withState(json, context, () => f(context, json))
        if (webUI.getRuntime.getConfiguration.isStrictChangeHashVerificationEnabled)
          stateHandling.storeChangeHashes(context, state.resets, state.changes)
        result.map(r => JsObject(r.asJsObject.fields ++ stateHandling.stateToJson(context, state).fields))
      }
    }

    private def getParams(json: JSONObject): JSONObject = Option(json.optJSONObject("params")).getOrElse(new JSONObject())

    def liftEither(f: (ClientContext, JSONObject) => Either[Int, JsValue]): Fn = (context, json) => f(context, getParams(json))

    def alwaysSuccess(f: (ClientContext, JSONObject) => JsValue): Fn = (context, json) => Right(f(context, getParams(json)))

    def emptyResult(f: (ClientContext, JSONObject) => Unit): Fn = (context, json) => {
      f(context, getParams(json))
      Right(JsObject.empty)
    }
  }
}
