// Stand-in for the host's HTTP request and response types, over the servlet API.
package com.dravivo.m2ee.api

import javax.servlet.ServletContext
import javax.servlet.http.{HttpServletRequest, HttpServletResponse}

trait IMxRuntimeRequest {
  def getHttpServletRequest: HttpServletRequest
  def getParameter(name: String): String = getHttpServletRequest.getParameter(name)
  def getHeader(name: String): String = getHttpServletRequest.getHeader(name)
  def getContext: ServletContext = getHttpServletRequest.getServletContext
  /** The request path below the servlet context, with its leading slash. */
  def getResourcePath: String = getHttpServletRequest.getRequestURI.substring(getHttpServletRequest.getContextPath.length)
}

/** A response whose text is written in UTF-8 unless the handler names another character set. */
trait IMxRuntimeResponse {
  def getHttpServletResponse: HttpServletResponse
  private var encodingSet = false
  def setStatus(status: Int): Unit = getHttpServletResponse.setStatus(status)
  def setContentType(contentType: String): Unit = getHttpServletResponse.setContentType(contentType)
  def setCharacterEncoding(encoding: String): Unit = { encodingSet = true; getHttpServletResponse.setCharacterEncoding(encoding) }
  def addHeader(name: String, value: String): Unit = getHttpServletResponse.addHeader(name, value)
  def getWriter: java.io.PrintWriter = {
    if (!encodingSet && !Option(getHttpServletResponse.getContentType).exists(_.toLowerCase.contains("charset=")))
      getHttpServletResponse.setCharacterEncoding("UTF-8")
    getHttpServletResponse.getWriter
  }
  def getOutputStream(): java.io.OutputStream = getHttpServletResponse.getOutputStream
}

class MxRuntimeRequest(val getHttpServletRequest: HttpServletRequest) extends IMxRuntimeRequest
class MxRuntimeResponse(val getHttpServletResponse: HttpServletResponse) extends IMxRuntimeResponse
