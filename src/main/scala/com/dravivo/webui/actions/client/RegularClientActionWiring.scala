/*
 * Builds a lookup table that maps client action names to the handlers that serve them, all bound
 * to one WebUI. Most handlers are RegularClientAction wrappers around a function of a context and
 * a JSONObject, built with the adapters from RegularClientAction.Helpers. Eleven of them are also
 * passed through usesState. GetSessionData, Login and Logout are used directly as their own action
 * classes. Shared dependencies are fetched once at construction, and the handlers close over them.
 */
package com.dravivo.webui.actions.client

import com.dravivo.basis.component.InternalCore
import com.dravivo.basis.objectmanagement.SchemeManager
import com.dravivo.thirdparty.org.json.JSONObject
import com.dravivo.webui.internal.WebUI
import spray.json.JsObject

class RegularClientActionWiring(webUI: WebUI) {

  /**
   * Both dependencies are read from the runtime's main component once, when the wiring is
   * constructed, so that component must already exist by then. Every handler below then reuses
   * these same references.
   */
  private val core: InternalCore = webUI.getRuntime.getMainComponent.core
  private val schemeManager: SchemeManager = webUI.getRuntime.getMainComponent.schemeManager

  /**
   * There is one runner per wiring instance. In this map only PollBackgroundJob reads it, so every
   * poll routed through this map goes to the same runner.
   */
  private val storedAsyncActionRunner = new StoredAsyncActionRunner(webUI)

  import ClientActionNames._
  import RegularClientAction.Helpers._

  /**
   * The map is built eagerly, once per instance. Its keys come from ClientActionNames, and
   * Map(...) keeps only the last handler for a repeated key, so each name must appear once.
   */
  val regularClientActionMap: Map[String, ClientAction2] = {
    import RegularClientActions._

    Map(
      Commit ->
       RegularClientAction(webUI,
                           usesState(webUI, liftEither((ctx, json: JSONObject) => commit(core, ctx, json)))),
      Delete ->
       RegularClientAction(webUI, usesState(webUI, emptyResult((ctx, json: JSONObject) => delete(core, ctx, json)))),
      ExecuteMicroflow -> RegularClientAction(webUI, new ExecuteMicroflowAction(webUI, core)),
      GetSessionData -> new GetSessionDataAction(webUI),
      Instantiate ->
       RegularClientAction(webUI,
                           usesState(webUI, alwaysSuccess((ctx, json: JSONObject) => instantiate(core, ctx, json)))),
      KeepAlive -> RegularClientAction(webUI, alwaysSuccess((_, _: JSONObject) => JsObject.empty)),
      Login -> new LoginAction(webUI),
      Logout -> new LogoutAction(webUI),
      PollBackgroundJob ->
       RegularClientAction(webUI, (ctx, json: JSONObject) => pollBackgroundJob(storedAsyncActionRunner, ctx, json)),
      QueryByPath ->
       RegularClientAction(webUI,
                           usesState(webUI, liftEither((ctx, json: JSONObject) =>
                             queryByPath(webUI, core, schemeManager, ctx, json)))),
      RetrieveByIds ->
       RegularClientAction(webUI, usesState(webUI, alwaysSuccess((ctx, json: JSONObject) =>
         retrieveByIds(webUI, core, ctx, json)))),
      RetrieveByMicroflow ->
       RegularClientAction(webUI, usesState(webUI, liftEither(new RetrieveByMicroflowAction(webUI, core)))),
      RetrieveByPath ->
       RegularClientAction(webUI, usesState(webUI, alwaysSuccess((ctx, json: JSONObject) =>
         retrieveByPath(webUI, core, ctx, json)))),
      RetrieveByQuery -> RegularClientAction(webUI, usesState(webUI, liftEither(new RetrieveByQueryAction(webUI, core)))),
      RetrieveByXPath -> RegularClientAction(webUI, usesState(webUI, liftEither(new RetrieveByXPathAction(webUI,
                                                                                                         core)))),
      Rollback ->
       RegularClientAction(webUI, usesState(webUI, emptyResult((ctx, json: JSONObject) => rollback(core, ctx, json)))),
      Synchronize -> RegularClientAction(webUI, alwaysSuccess(new SynchronizeAction(webUI))),
      Validate -> RegularClientAction(webUI, usesState(webUI, liftEither((ctx, json: JSONObject) => validate(ctx, json))))
    )
  }

}
