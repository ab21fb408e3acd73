package com.dravivo.webui.requesthandling

import com.dravivo.basis.component.LocalComponent
import com.dravivo.basis.conf.HandlerConstants
import com.dravivo.externalinterface.connector.RequestHandler
import com.dravivo.m2ee.api.IMxRuntimeRequest
import com.dravivo.m2ee.api.IMxRuntimeResponse
import com.dravivo.systemwideinterfaces.DravivoException
import org.apache.commons.io.IOUtils

import java.io.{File, IOException, InputStream}
import java.net.MalformedURLException
import java.nio.file.Files

import scala.util.Using

object ResourceRequestHandler {
  // only match resources that we know have a cachebuster
  // being overly restrictive does not really matter here: worst case the user is indirected through a 304 request
  private final val CACHEABLE_RESOURCE_REGEX =
    """^/(.*\.(css|js)|forms/.*|img/.*|pages/.*|mxclientsystem/images/.*)$""".r

  private final val CACHEBUST_REGEX = """^[0-9]+$""".r

  private final val IF_MODIFIED_SINCE = "If-Modified-Since"
  private final val LAST_MODIFIED = "Last-Modified"

  /**
   * Only a query string made entirely of digits counts: "?1712" matches and "?v=1" does not. A
   * missing query string gives false.
   */
  def hasCachebust(request: IMxRuntimeRequest): Boolean = Option(request.getHttpServletRequest.getQueryString).exists { x =>
    CACHEBUST_REGEX.findFirstIn(x).nonEmpty
  }
}

class ResourceRequestHandler(private val component: LocalComponent) extends RequestHandler {

  override def processRequest(request: IMxRuntimeRequest, response: IMxRuntimeResponse, path: String): Unit = {
    try {
      val file = getFile(path)
      // Both the file stream and the response stream are closed when the block ends, including on
      // the 304 path.
      Using.resources(getStream(path, file), response.getOutputStream) { (in, out) =>
        response.setContentType(getContentType(request, file.getName))
        if (!isModified(request, file.lastModified())) {
          response.setStatus(304)
        } else {
          // a positive value lets the browser cache the resource, a negative one makes it drop the resource from its cache
          val cachingYears =
            // Only a path matching CACHEABLE_RESOURCE_REGEX whose query is all digits gets 1;
            // every other response gets -1.
            if (cacheableResource(request) && ResourceRequestHandler.hasCachebust(request)) 1
            else -1

          response.addHeader("Expires", timestampToDateString(getExpiresTimeStamp(cachingYears)))
          response.addHeader(ResourceRequestHandler.LAST_MODIFIED, timestampToDateString(file.lastModified()))

          IOUtils.copy(in, out)
        }
      }
    } catch {
      case e: DravivoException => {
        response.setStatus(404)
        logger.error("404 - file not found for file: " + path)
      }
    }
  }

  private def timestampToDateString(timestamp: Long) = formatDate(new java.util.Date(timestamp))
  private def getContentType(request: IMxRuntimeRequest, fileName: String) = Option(request.getContext.getMimeType(fileName)).getOrElse {
    val s = "application/octet-stream"
    logger.debug("Could not get MIME type of " + fileName + ", using '" + s + "'")
    s
  }
  private def isModified(request: IMxRuntimeRequest, lastModified: Long) = Option(request.getHeader(ResourceRequestHandler.IF_MODIFIED_SINCE))
    .filterNot(_.isEmpty)
    .map(parseDate)
    .forall(d => (lastModified / 1000) > (d.getTime / 1000))

  private def cacheableResource(request: IMxRuntimeRequest) = ResourceRequestHandler.CACHEABLE_RESOURCE_REGEX.findFirstIn(request.getResourcePath).nonEmpty

  private def getFile(path: String): File = {
    // Paths under the client prefix lose that prefix and are looked up in the client system
    // directory.
    val (webrootPath, filePath) = if (path.startsWith(HandlerConstants.MxClientPath)) {
      component.configuration.getMxClientSystemPath -> path.substring(HandlerConstants.MxClientPath.length)
    } else {
      component.configuration.getPublicWebrootPath -> path
    }
    var file = new File(webrootPath, filePath)
    // A request for a directory serves its index.html.
    if (file.isDirectory) {
      file = new File(file, "index.html")
    }

    try {
      // Canonical paths resolve ".." and links, so a request like "../x" that lands outside the
      // webroot is refused. Only DravivoException is caught by processRequest, so this
      // SecurityException is not turned into a 404.
      if (!file.getCanonicalFile.toPath.startsWith(webrootPath.getCanonicalFile.toPath)) {
        throw new SecurityException("File requested outside of webroot: '" + filePath + "' would translate to '" + file.getCanonicalPath + "'.")
      } else file
    } catch {
      case e: IOException => throw new DravivoException("Failed to canonicalize path '" + file.getAbsolutePath + "'", e)
    }
  }

  private def getStream(path: String, file: File) = {
    Option(path).getOrElse(throw new MalformedURLException("Invalid path: " + path))
    try {
      // A missing file raises DravivoException, which processRequest turns into a 404.
      if (!file.exists()) throw new DravivoException("404 not found")
      Files.newInputStream(file.toPath)
    } catch {
      case e: IOException => {
        logger.error(e)
        throw e
      }
    }
  }

}
