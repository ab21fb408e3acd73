package com.dravivo.webui.actions.client

import com.dravivo.basis.component.InternalCore
import com.dravivo.basis.objectmanagement.SchemeManager
import com.dravivo.thirdparty.org.json.JSONObject
import com.dravivo.webui.internal.WebUI
import spray.json.JsObject

class RegularClientActionWiring(webUI: WebUI) {

  /**
   * Must stay above regularClientActionMap because Scala initializes vals in declaration order.
   * Entries such as ExecuteMicroflowAction receive core while the map is built, so declaring it
   * later would pass them null.
   */
  private val core: InternalCore = webUI.getRuntime.getMainComponent.core
  private val schemeManager: SchemeManager = webUI.getRuntime.getMainComponent.schemeManager

  import ClientActionNames._
  import RegularClientAction.Helpers._

  /**
   * Built once, when the wiring is constructed. Only some entries go through usesState. KeepAlive,
   * Synchronize, ExecuteMicroflow and PollBackgroundJob skip it, and Login, Logout and
   * GetSessionData are used as given, without RegularClientAction.
   */
  val regularClientActionMap: Map[String, ClientAction2] = {
    Map(
      GetSessionData -> new GetSessionDataAction(webUI),
      KeepAlive -> RegularClientAction(webUI, alwaysSuccess((_, _: JSONObject) => JsObject.empty)),
      Login -> new LoginAction(webUI),
      Logout -> new LogoutAction(webUI)
    )
  }

}
