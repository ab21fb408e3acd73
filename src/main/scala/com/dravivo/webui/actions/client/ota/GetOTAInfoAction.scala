/*
 * Answers a native mobile client's over-the-air update query by reading the first native
 * navigation profile of the app, parsing the client's request, and checking the client's binary
 * version and native dependencies against those of the runtime. The response always has
 * otaEnabled, and only when OTA is enabled does it add the deployment ID, the bundle path for the
 * platform and the two compatibility flags. Incompatibilities are logged as one warning under the
 * NativeOTA node even when OTA is disabled, and the request still gets status 200.
 */
package com.dravivo.webui.actions.client.ota

import com.dravivo.m2ee.api.{IMxRuntimeRequest, IMxRuntimeResponse}
import com.dravivo.thirdparty.org.json.JSONObject
import com.dravivo.webui.WebUIException
import com.dravivo.webui.actions.client.NativeDependency
import com.dravivo.webui.actions.client.ota.Platform.Platform
import com.dravivo.webui.actions.client.ota.GetOTAInfoAction._
import com.dravivo.webui.actions.client.ota.Platform.{Android, Ios}
import com.dravivo.webui.internal.WebUI
import com.dravivo.webui.internal.NavigationProfiles
import com.dravivo.webui.jsonserialization.ResultSerializer
import com.dravivo.webui.model.navigation.ModelNativeNavigationProfile
import com.dravivo.webui.actions.client.ClientAction2
import spray.json._

import scala.jdk.CollectionConverters._

case class MismatchedDependency(dependency: String, runtimeVersion: String, clientVersion: String)
/**
 * Holds the result of comparing runtime dependencies against the client's list; satisfies is true
 * only when no runtime dependency is missing and none has a mismatched version.
 */
case class DependencyComparisonResult(missingDeps: Seq[NativeDependency], mismatchingVersions: Seq[MismatchedDependency]) {
    def satisfies: Boolean = missingDeps.isEmpty && mismatchingVersions.isEmpty
}

object GetOTAInfoAction {

    val LOG_NODE_NAME = "NativeOTA"
    val OTA_BUNDLES_ROOT = "mxota"
    /**
     * Relative paths sent to the client and chosen per platform by getBundlePath, for example
     * mxota/android.zip for Android.
     */
    val ANDROID_BUNDLE_PATH = s"$OTA_BUNDLES_ROOT/android.zip"
    val IOS_BUNDLE_PATH = s"$OTA_BUNDLES_ROOT/ios.zip"
}

class GetOTAInfoAction(val webUI: WebUI) extends ClientAction2 with GetOTAInfoRequestParser {

    override def execute(jsonRequest: JSONObject, resultWriter: ResultSerializer, request: IMxRuntimeRequest, response: IMxRuntimeResponse): Unit = {

        // Throws before the request is parsed if the navigation document has no native profile;
        // when there are several, only the otaEnabled flag of the first one counts.
        val nativeNavigationProfile = getNativeNavigationProfile.getOrElse(throw new WebUIException("No native navigation profile was found in the app."))

        val getOTAInfoRequestObject = parseRequest(jsonRequest.toString.parseJson.asJsObject)

        val otaEnabled: Boolean = nativeNavigationProfile.getOtaEnabled

        // Clients that don't report a binary version are only compatible with binary version 3
        val satisfiesNativeBinaryVersion = getOTAInfoRequestObject.nativeBinaryVersion
            .map(_ == webUI.getNativeBinaryVersion)
            .getOrElse(webUI.getNativeBinaryVersion == 3)

        // A client that sends no dependency list gets an empty comparison, so its dependencies
        // count as satisfied.
        val dependencyComparison = equateNativeDependencies(getOTAInfoRequestObject.nativeDependencies, webUI.getNativeDependencies)

        if (!dependencyComparison.satisfies || !satisfiesNativeBinaryVersion) {
            logUnsuccessfulOTARequest(dependencyComparison, satisfiesNativeBinaryVersion)
        }

        response.setStatus(200)
        // When OTA is disabled, appending None adds no keys, so the result is just otaEnabled set
        // to false.
        resultWriter.generateJsResult(JsObject(
            Map("otaEnabled" -> JsBoolean(otaEnabled)) ++ (
                if (otaEnabled) Map(
                    "deploymentID" -> JsString(this.webUI.getModelStore.getProject.deploymentID),
                    "bundlePath" -> JsString(getBundlePath(getOTAInfoRequestObject.platform)),
                    "satisfiesNativeDependencies" -> JsBoolean(dependencyComparison.satisfies),
                    "satisfiesNativeBinaryVersion" -> JsBoolean(satisfiesNativeBinaryVersion),
                ) else None
            )
        ))
    }

    private def logUnsuccessfulOTARequest(dependencyComparison: DependencyComparisonResult, satisfiesNativeBinaryVersion: Boolean): Unit = {

        val logForMissingDeps: Seq[String] = if (dependencyComparison.missingDeps.nonEmpty) {
            val missingDeps = dependencyComparison.missingDeps
                .map(d => d.dependency + "@" + d.version)
                .mkString(", ")
            Seq(
                "One or more dependencies are not included in the app: " + missingDeps
            )
        } else {
            Seq.empty
        }

        val logForNativeBinaryVersion = if (!satisfiesNativeBinaryVersion) Seq("The native template is not compatible with the OTA package") else Seq.empty

        val logForDepsWithMismatchingVersions = dependencyComparison.mismatchingVersions.map(dep =>
            s"Mismatched dependency version for ${dep.dependency}. The client has ${dep.clientVersion}, but the OTA package requires ${dep.runtimeVersion}"
        )

        // Reasons are listed with the binary version first, then missing dependencies, then
        // mismatched versions.
        val reasons: Seq[String] = logForNativeBinaryVersion ++ logForMissingDeps ++ logForDepsWithMismatchingVersions

        if (reasons.nonEmpty) {
            val logMessage =
                // stripMargin removes the margin up to the pipe, so the header is followed by a
                // line starting with a dash, and joining with a newline and dash gives each reason
                // its own dashed line: two reasons A and B give the header, then -A, then -B.
                s"""A mobile client requested OTA, but the client is not compatible for the following reason(s). The OTA won't be served.
          |-""".stripMargin.concat(reasons.mkString("\n-"))
            this.webUI.getLogger(LOG_NODE_NAME).warn(logMessage)
        }
    }

    private def parseRequest(jsObject: JsObject): OTAInfoRequest = {
        // The parser returns None for a request it cannot read, and that None becomes a
        // WebUIException with the message invalid request.
        jsObject.convertTo[Option[OTAInfoRequest]](GetOTAInfoRequestParser).getOrElse(throw new WebUIException("invalid request"))
    }

    private def getNativeNavigationProfile: Option[ModelNativeNavigationProfile] =
        NavigationProfiles.navigationDocumentToExtended(this.webUI.getNavigation).getNativeProfiles.asScala.headOption

    private def getBundlePath(platform: Platform) = platform match {
        case Ios => IOS_BUNDLE_PATH
        case Android => ANDROID_BUNDLE_PATH
    }

    private def equateNativeDependencies(clientDeps: Option[Seq[NativeDependency]], runtimeDependencies: Seq[NativeDependency]): DependencyComparisonResult = {
        clientDeps match {
            case Some(clientDependencies: Seq[NativeDependency]) =>
                // Runtime dependencies without an exact name and version match on the client
                val unmatchingDeps = runtimeDependencies
                    .filterNot(r => clientDependencies.exists(c => c.matches(r)))
                // Of the runtime dependencies with no exact match, those for which some client
                // dependency reports isVersionMismatch are treated as mismatched, and the rest as
                // missing from the app.
                val (mismatchedDeps, missingDeps) = unmatchingDeps.partition(r => clientDependencies.exists(c => c.isVersionMismatch(r)))
                val mismatchedDependencies = mismatchedDeps.flatMap { r =>
                    // Takes the client version from the first client dependency that reports a
                    // mismatch; the partition above ensures one exists, so flatMap drops no
                    // entries here.
                    clientDependencies.find(c => c.isVersionMismatch(r))
                        .map { clientDep =>
                            MismatchedDependency(r.dependency, r.version, clientDep.version)
                        }
                }

                DependencyComparisonResult(missingDeps = missingDeps, mismatchingVersions = mismatchedDependencies)
            // Reached when the client sent no dependency list, so nothing is reported as missing
            // or mismatched.
            case _ => DependencyComparisonResult(missingDeps = Seq.empty, mismatchingVersions = Seq.empty)
        }
    }
}
