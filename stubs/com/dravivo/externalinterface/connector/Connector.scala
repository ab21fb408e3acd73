// Stand-in for the host's HTTP connector: request handlers registered under path prefixes, served by Jetty 9.4.
package com.dravivo.externalinterface.connector

import java.text.SimpleDateFormat
import java.util.{Date, Locale, TimeZone}
import javax.servlet.http.{HttpServlet, HttpServletRequest, HttpServletResponse}

import scala.collection.concurrent.TrieMap

import com.dravivo.logging.{ILogNode, Logging}
import com.dravivo.m2ee.api.{IMxRuntimeRequest, IMxRuntimeResponse, MxRuntimeRequest, MxRuntimeResponse}

/** A handler of the requests below a path; the component is the one it serves (the older handlers name it). */
abstract class RequestHandler(component: com.dravivo.basis.component.LocalComponent) {
  def this() = this(null)
  protected val logger: ILogNode = Logging.getLogger("Connector")

  protected def processRequest(request: IMxRuntimeRequest, response: IMxRuntimeResponse, path: String): Unit

  /** The connector's entry: path is the request path below the handler's prefix. */
  final def handleRequest(request: IMxRuntimeRequest, response: IMxRuntimeResponse, path: String): Unit =
    processRequest(request, response, path)

  private def httpDateFormat = {
    val f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US)
    f.setTimeZone(TimeZone.getTimeZone("GMT"))
    f
  }

  protected def formatDate(date: Date): String = httpDateFormat.format(date)
  protected def parseDate(date: String): Date = httpDateFormat.parse(date)
  protected def getExpiresTimeStamp(years: Int): Long = System.currentTimeMillis() + years * 365L * 24 * 60 * 60 * 1000
}

/** Maps path prefixes to handlers; the longest registered prefix that the request path starts with wins. */
class Connector extends HttpServlet {
  private val handlers = TrieMap.empty[String, RequestHandler]

  def registerRequestHandler(path: String, handler: RequestHandler): Unit = handlers.put(path, handler)

  def handlerFor(path: String): Option[(String, RequestHandler)] =
    handlers.toSeq.filter { case (prefix, _) => path.startsWith(prefix) }.sortBy(-_._1.length).headOption

  override def service(req: HttpServletRequest, resp: HttpServletResponse): Unit = {
    val request = new MxRuntimeRequest(req)
    val path = request.getResourcePath
    handlerFor(path) match {
      case Some((prefix, handler)) => handler.handleRequest(request, new MxRuntimeResponse(resp), path.substring(prefix.length))
      case None => resp.setStatus(404)
    }
  }
}
