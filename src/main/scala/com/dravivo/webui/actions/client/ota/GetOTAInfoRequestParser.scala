/*
 * Turns a request body into an optional OTAInfoRequest: the root must be an object whose "params"
 * field is an object, and only a recognised platform makes the result present. Dependencies and
 * binary version are optional extras from the same params object.
 */
package com.dravivo.webui.actions.client.ota

import com.dravivo.webui.actions.client.NativeDependency
import spray.json.DefaultJsonProtocol._
import spray.json._

object Platform extends Enumeration {
  type Platform = Value

  val Ios: Platform = Value("ios")
  val Android: Platform = Value("android")

  def fromString(platformStr: String): Option[Platform] = {
    // Matching is exact and case-sensitive, so "iOS" gives None.
    Platform.values.find(_.toString == platformStr)
  }
}

case class OTAInfoRequest(platform: Platform.Platform, nativeDependencies: Option[Seq[NativeDependency]], nativeBinaryVersion: Option[Int])

trait GetOTAInfoRequestParser {
  import Platform._

  implicit object GetOTAInfoRequestParser extends RootJsonReader[Option[OTAInfoRequest]] {
    override def read(json: JsValue): Option[OTAInfoRequest] = json match {
      case json: JsObject =>
        // A missing or non-object "params" gives None, and flatten also drops requests whose
        // platform fails to parse.
        json.fields.get("params").collectFirst({
          case obj: JsObject => parsePlatform(obj).map(platform => OTAInfoRequest(platform, parseNativeDependencies(obj), parseNativeBinaryVersion(obj)))
        }).flatten
      case _ =>
        // Invalid params
        None
    }

    def parsePlatform(jsObject: JsObject): Option[Platform] =
      jsObject.fields
        .get("platform")
        .map(_.convertTo[String])
        .flatMap(Platform.fromString)

    def parseNativeDependencies(jsObject: JsObject): Option[Seq[NativeDependency]] =
      jsObject.fields.get("nativeDependencies").collect({
        case nativeDependencies: JsObject =>
          // Each key is a dependency name whose value must be a JSON string.
          nativeDependencies.fields.map(entry => {
            val dependency: String = entry._1
            val version: String = entry._2.convertTo[String]

            NativeDependency(dependency, version)
          }).toSeq
      })

    def parseNativeBinaryVersion(params: JsObject): Option[Int] =
      params.fields.get("nativeBinaryVersion")
      .collect({
        // Any non-number value counts as absent.
        case nativeBinaryVersion: JsNumber => {
          nativeBinaryVersion.convertTo[Int]
        }
      })
  }
}
