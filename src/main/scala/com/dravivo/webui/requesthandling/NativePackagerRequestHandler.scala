/*
 * Forwards native app requests to the configured packager host and port, choosing by path.
 * "index.bundle" is read as text and its asset URLs are rewritten. "assets/..." paths are copied
 * byte for byte. Any other path gets a 404 JSON error. Both forwarding paths copy the packager's
 * status and headers before streaming the body, and an IOException from either is logged and
 * answered with 503.
 */
package com.dravivo.webui.requesthandling

import java.net.HttpURLConnection
import java.net.URL

import scala.collection.JavaConverters.mapAsScalaMapConverter
import scala.io.Source
import scala.language.postfixOps

import com.dravivo.basis.component.LocalComponent
import com.dravivo.externalinterface.connector.RequestHandler
import com.dravivo.m2ee.api.IMxRuntimeRequest
import com.dravivo.m2ee.api.IMxRuntimeResponse
import com.dravivo.webui.WebUIUtil.RichSource
import com.dravivo.webui.internal.WebUI

/**
 * Request handler that proxies the index.bundle and asset requests of native apps to the native packager.
 */
class NativePackagerRequestHandler(private[this] val component: LocalComponent, private[this] val webUi: WebUI)
    extends RequestHandler(component) {

  /**
   * The incoming query string is appended after "?" only when present, so "index.bundle" with
   * query "platform=ios" targets "<endpoint>/index.bundle?platform=ios", and with no query just
   * "<endpoint>/index.bundle".
   */
  override protected def processRequest(request: IMxRuntimeRequest, response: IMxRuntimeResponse, path: String): Unit = {
    try {
      val nativePackagerEndpoint = s"${webUi.getConfiguration.nativePackagerHost}:${webUi.getConfiguration.nativePackagerPort}"
      val queryString = request.getHttpServletRequest.getQueryString
      path match {
        case "index.bundle" =>
          processBundleRequest(new URL(s"$nativePackagerEndpoint/index.bundle${Option(queryString).fold("")("?" + _)}"), response)
        case path if path.startsWith("assets/") =>
          processAssetRequest(new URL(s"$nativePackagerEndpoint/$path${Option(queryString).fold("")("?" + _)}"), response)
        case _ =>
          response.setStatus(404)
          response.getWriter.write("{ \"message\": \"Application did a request to an unsupported handler\", \"errors\": [] }")
      }
    } catch {
      // Failures to reach or read from the packager are not propagated; the client only sees
      // status 503.
      case e: java.io.IOException =>
        webUi.getLogger.info("Request to packager failed with error:", e)
        response.setStatus(503)
    }
  }

  private def processBundleRequest(bundleUrl: URL, response: IMxRuntimeResponse): Unit = {
    val connection = bundleUrl.openConnection.asInstanceOf[HttpURLConnection]
    connection.setRequestMethod("GET")
    // Asking for multipart/mixed makes the bundle arrive in parts, which the loop below flushes to
    // the client as each part's lines end.
    connection.setRequestProperty("Accept", "multipart/mixed")
    response.setStatus(connection.getResponseCode)
    connection.getHeaderFields.asScala foreach {
      case (name, value) =>
        // HttpURLConnection lists the status line under a null header name, so it is skipped; only
        // each header's first value is copied. The rewritten bundle is longer than the packager's, so its
        // Content-Length is not.
        if (name != null && !name.equalsIgnoreCase("Content-Length")) { response.addHeader(name, value.get(0)) }
    }

    val source = connection.getInputStream
    val destination = response.getWriter
    try {
      for (line <- Source.fromInputStream(source).splitLines) {
        // Asset references inside the bundle are moved under "/n", e.g. "/assets/icon.png" becomes
        // "/n/assets/icon.png"; the pattern has no regex metacharacters, so it matches literally.
        destination.write(line.replaceAll("/assets/", "/n/assets/"))
        if (line.endsWith("\r\n")) { destination.flush() } // Line is part of the multipart bundle, release
      }
    } finally {
      source.close()
    }
  }

  private def processAssetRequest(assetUrl: URL, response: IMxRuntimeResponse): Unit = {
    val connection = assetUrl.openConnection.asInstanceOf[HttpURLConnection]
    connection.setRequestMethod("GET")
    response.setStatus(connection.getResponseCode)
    // Unlike the bundle path, every header including Content-Length is kept, because the asset
    // body is passed through unchanged.
    connection.getHeaderFields.asScala foreach {
      case (name, value) =>
        if (name != null) { response.addHeader(name, value.get(0)) }
    }

    // getErrorStream is non-null only for an error response with a body, so a packager error page
    // such as a 404 is relayed as is; otherwise the normal input stream is read.
    val source = Option(connection.getErrorStream).getOrElse(connection.getInputStream)
    val destination = response.getOutputStream
    try {
      // Copies one byte per read until the stream signals its end with -1.
      Iterator.continually(source.read).takeWhile(-1 !=).foreach(destination.write)
    } finally {
      source.close()
    }
  }
}
