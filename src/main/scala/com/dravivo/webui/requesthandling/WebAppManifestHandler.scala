/*
 * Serves the web app manifest as JSON. It answers 400 when ResourceRequestHandler.hasCachebust is
 * false, then picks a language from the session or the request locales and builds default fields
 * from the responsive navigation profile. Fields from an override file in the public webroot are
 * merged on top of these defaults. The deployment ID and the overrides are cached on the handler
 * and refreshed together under a lock when the project's deployment ID changes; until the first
 * change, the lazily read initial overrides are used.
 */
package com.dravivo.webui.requesthandling

import java.io.File
import java.io.Writer

import scala.io.Source
import scala.jdk.CollectionConverters.EnumerationHasAsScala
import spray.json._
import spray.json.DefaultJsonProtocol._

import com.dravivo.basis.component.LocalComponent
import com.dravivo.basis.session.Session
import com.dravivo.externalinterface.connector.RequestHandler
import com.dravivo.m2ee.api.IMxRuntimeRequest
import com.dravivo.m2ee.api.IMxRuntimeResponse
import com.dravivo.systemwideinterfaces.core.ILanguage
import com.dravivo.webui.internal.NavigationProfiles
import com.dravivo.webui.internal.WebUI
import com.dravivo.webui.jsonserialization.ResultSerializer
import com.dravivo.webui.model.navigation.ModelNavigationProfile
import com.dravivo.webui.requesthandling.helpers.LanguageParsing
import com.dravivo.webui.requesthandling.helpers.SessionHandling

class WebAppManifestHandler(component: LocalComponent, protected val webUI: WebUI)
    extends RequestHandler
    with SessionHandling {

  private final val overrideFilename = "manifest-overrides.webmanifest"

  // Overrides read once on first use; after a new deployment they are re-read into `overrides`
  private lazy val defaultOverrides = getManifestOverrides()

  /**
   * Taken at construction. It is also used as the query string of the icon URLs, so icon URLs
   * change with each deployment.
   */
  private var deploymentId = getDeploymentId()
  private var overrides: Option[JsObject] = None

  override protected def processRequest(
      request: IMxRuntimeRequest,
      response: IMxRuntimeResponse,
      path: String
  ): Unit = {
    // Returns without a body and without touching the override state.
    if (!ResourceRequestHandler.hasCachebust(request)) {
      logger.error("Invalid request for 'manifest.webmanifest': no cachebust query string found.")
      response.setStatus(400) // BadRequest
      return
    }

    // When a new deployment occurs, we lazily update the deployment ID and the custom manifest overrides
    // (together, so no request sees the new ID with the old overrides).
    synchronized {
      if (deploymentId != getDeploymentId()) {
        deploymentId = getDeploymentId()
        overrides = Some(getManifestOverrides())
      }
    }

    // This handler supports anonymous and session requests, so get the language from the session if present,
    // and fall back to getting the language from the request if needed.
    val language = getLanguage(request)
    val responsiveProfile = NavigationProfiles.navigationDocumentToExtended(webUI.getNavigation).getResponsiveProfile
    val applicationName = getApplicationName(responsiveProfile, language)

    val defaults = JsObject(
      "dir" -> getTextDirection(language).toJson,
      "lang" -> getLanguageTag(language).toJson,
      "name" -> applicationName.toJson,
      "short_name" -> applicationName.toJson,
      "icons" -> getIcons(responsiveProfile).toJson,
      "display" -> JsString("standalone"),
      "start_url" -> JsString("./")
    )

    // Map concatenation lets the right side win on duplicate keys. For example, an override of
    // {"display":"fullscreen"} replaces "standalone", and override keys absent from the defaults
    // are added. The first use of defaultOverrides reads the file here.
    val json = (defaults.fields ++ overrides.getOrElse(defaultOverrides).fields).toJson.asJsObject

    response.setContentType("application/manifest+json")
    // The one-year lifetime depends on the cachebust check above. Vary keeps cached copies apart
    // per accepted language and per cookie, since both can change the language.
    response.addHeader("Cache-Control", "private, max-age=31536000") // Cache for one year
    response.addHeader("Vary", "Accept-Language, Cookie")
    response.setStatus(200) // Ok

    writeJson(json, response.getWriter)

    ()
  }

  private def getDeploymentId() = webUI.getModelStore.getProject.deploymentID

  private def getManifestOverrides() = {
    // The file name is resolved relative to the configured public webroot path.
    val file = new File(component.configuration.getPublicWebrootPath, overrideFilename)
    val source = Source.fromFile(file)
    // Read or parse failures inside the try are logged and rethrown, so the request fails instead
    // of serving defaults only. The source is closed in every case.
    try {
      source.mkString.parseJson.asJsObject
    } catch {
      case e: Exception =>
        logger.error(s"An error occurred while reading $overrideFilename", e)
        throw e
    } finally {
      source.close()
    }
  }

  private def getLanguage(request: IMxRuntimeRequest) = {
    getSessionFromRequestUnsafe(request) match {
      case None          => getLanguageFromRequest(request)
      case Some(session) => getLanguageFromSession(session)
    }
  }

  private def getLanguageFromRequest(request: IMxRuntimeRequest) = {
    // Lazy, so the default language is fetched only when no requested tag yields a preferred
    // language.
    lazy val defaultLanguage = webUI.getRuntime.getI18NModule.getDefaultLanguage
    val requestedLocales = request.getHttpServletRequest.getLocales.asScala
    // Locales from the request are turned into language tags in the order the servlet returns
    // them.
    val requestedLanguageTags = requestedLocales.map(locale => locale.toLanguageTag).toSeq

    LanguageParsing
      .getPreferredLanguage(webUI, requestedLanguageTags)
      .getOrElse(defaultLanguage)
  }

  /**
   * Option.get throws if the session has no user.
   */
  private def getLanguageFromSession(session: Session) = session.getUser.get.getLanguage

  private def getTextDirection(language: ILanguage) = if (language.isRightToLeft) "rtl" else "ltr"

  private def getLanguageTag(language: ILanguage) = core.getLocale(language.getCode).toLanguageTag

  private def getApplicationName(
      profile: ModelNavigationProfile,
      language: ILanguage
  ) = core.getInternationalizedString(language.getCode, profile.getAppTitle.id.toString)

  private def getIcons(profile: ModelNavigationProfile) = {
    // Without an app icon the manifest lists no icons; otherwise it lists two fixed PNG sizes,
    // each cache-busted with the deployment ID.
    if (profile.getAppIcon.isEmpty) {
      JsArray()
    } else {
      JsArray(
        JsObject(
          "src" -> JsString(s"/icon-192.png?${deploymentId}"),
          "sizes" -> JsString("192x192"),
          "type" -> JsString("image/png"),
          "purpose" -> JsString("any maskable")
        ),
        JsObject(
          "src" -> JsString(s"/icon-512.png?${deploymentId}"),
          "sizes" -> JsString("512x512"),
          "type" -> JsString("image/png"),
          "purpose" -> JsString("any maskable")
        )
      )
    }
  }

  private def writeJson(json: JsObject, writer: Writer) = {
    val serializer = new ResultSerializer(writer, false)
    serializer.generateJsResult(json)
    serializer.close()
  }

}
