/*
 * Builds the client's info response: a JSON object with the model's runtime version and deployment
 * ID, set with HTTP status 200. The native packager port and native binary version are added only
 * when native navigation profiles exist, and are JSON null otherwise.
 */
package com.dravivo.webui.actions.client

import com.dravivo.m2ee.api.{IMxRuntimeRequest, IMxRuntimeResponse}
import com.dravivo.thirdparty.org.json
import spray.json._
import DefaultJsonProtocol._
import com.dravivo.webui.internal.{NavigationProfiles, WebUI}
import com.dravivo.webui.jsonserialization.ResultSerializer

class InfoAction(val webUI: WebUI) extends ClientAction2 {
  final val NativeBinaryVersion = 1

  override def execute(jsonRequest: json.JSONObject, resultWriter: ResultSerializer, request: IMxRuntimeRequest, response: IMxRuntimeResponse): Unit = {
    val model = webUI.getModelStore.getProject
    val nativeNavigationProfiles = NavigationProfiles.navigationDocumentToExtended(webUI.getNavigation()).getNativeProfiles
    val nativePackagerPort = webUI.getConfiguration.nativePackagerPort
    val inDevelopment = webUI.getRuntime.getConfiguration.isInDevelopment

    response.setStatus(200)
    resultWriter.generateJsResult(JsObject(
      "version" -> model.getRuntimeVersion.toJson,
      "cachebust" -> model.getDeploymentID.toJson,
      "packagerPort" -> (inDevelopment && !nativeNavigationProfiles.isEmpty match {
        // The port is sent only in development mode; production with the same native profiles gets
        // null here.
        case true => nativePackagerPort.toJson
        case _ => JsNull
      }),
      "nativeBinaryVersion" -> (!nativeNavigationProfiles.isEmpty match {
        // This value does not depend on development mode.
        case true => NativeBinaryVersion.toJson
        case _ => JsNull
      })
    ))
  }
}
