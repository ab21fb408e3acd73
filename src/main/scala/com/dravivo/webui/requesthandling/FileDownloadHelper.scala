package com.dravivo.webui.requesthandling

import java.io.{IOException, InputStream}
import java.net.URLEncoder
import java.util.Date

import com.fasterxml.jackson.core.JsonFactory
import com.dravivo.basis.component.InternalCore
import com.dravivo.core.objectmanagement.member.{DravivoBinary, DravivoBinaryDatabase}
import com.dravivo.filedocumentprocessor.FileDocumentProcessor
import com.dravivo.logging.ILogNode
import com.dravivo.m2ee.api.{IMxRuntimeRequest, IMxRuntimeResponse}
import com.dravivo.systemwideinterfaces.core.{IContext, IDravivoObject}
import com.dravivo.util.using.Using.using
import com.dravivo.webui.internal.FileDocumentUtil
import com.dravivo.webui.jsonserialization.{HtmlEscape, JsonHtmlCharacterEscapes}
import com.dravivo.webui.{WebUIException, WebUIUtil}
import org.apache.commons.io.IOUtils

class FileDownloadHelper(core: InternalCore,
                         fileDocumentProcessor: FileDocumentProcessor,
                         logger: ILogNode,
                         formatDate: Date => String,
                         getExpiresTimeStamp: Int => Long
                        ) extends FileDocumentUtil {

  import FileDownloadHelper._

  /**
   * Every failure from retrieval to streaming is caught here and turned into an HTML error page
   * instead of propagating.
   */
  def handleDownload(request: IMxRuntimeRequest, response: IMxRuntimeResponse, context: ClientContext): Unit = {
    // Starts empty so that a failure before the name is resolved gives the generic message;
    // processDownloadException checks isEmpty.
    var fileName: String = ""
    val target: String = request.getParameter(FileRequestHandler.TARGET_PARAMETER)
    try {
      val fileDocument: IDravivoObject = retrieveFileDocument(request, context)
      val contentsMember: DravivoBinary = getContentsAttribute(context, fileDocument)
      fileName = getFileName(context, request, fileDocument)
      setResponseHeaders(context, request, response, fileDocument, contentsMember, fileName, target)
      doDownload(request, response, context, fileDocument, contentsMember)
    } catch {
      case e: Exception =>
        processDownloadException(response, fileName, target, e)
    }
  }

  private def doDownload(request: IMxRuntimeRequest, response: IMxRuntimeResponse, context: IContext, fileDocument: IDravivoObject, contentsMember: DravivoBinary): Unit = {
    val sent = using(getFileStream(request, context, fileDocument, contentsMember))(fileStream =>
      sendDocument(response, fileStream)
    )

    // Deletion runs only after the stream has been fully copied and closed by using, and not when
    // the copy failed. Remote file entities are never deleted here. A system context is used, so
    // the deletion does not depend on the user's rights.
    if (sent && !fileDocument.getMetaObject.isRemoteFileEntity && fileDocument.getValue(context, "DeleteAfterDownload").asInstanceOf[Boolean]) core.delete(core.createSystemContext, fileDocument)
  }

  /**
    * Sets headers on the response object based on the metadata of the supplied objects.
    *
    * * Adds Content-Type header based on the information available, falling back to application/octet-stream.
    * * Adds a Content-Disposition header. The Content-Type and the target decide if the file is opened ('inline') in the browser.
    *    Also the filename using the filename* parameter which supports UTF-8.
    * * Adds a Content-Length header indicating the size of the file, when it is known.
    * * Adds an ETag and a `Cache-Control: no-store` header for remote file entities.
    * * Adds a `Cache-Control: no-store` header for other files, unless they are images or file document caching is enabled.
    * * Adds an Expires header.
    *
    * @param context The context in which to perform operations on the fileDocument
    * @param request Original request, used to find what 'mode' the browser expects the response to be
    * @param response The response to set the headers on
    * @param fileDocument The fileDocument to use as the source for the response
    * @param contentsMember The contentsmember of the fileDocument, used directly in calculation of Content-Length and Content-Type headers.
    * @param fileName The filename to use in the response, included in the Content-Disposition header.
    * @param target Expected target of the response, used to determine if the file is expected to be shown inline.
    */
  private def setResponseHeaders(context: IContext, request: IMxRuntimeRequest, response: IMxRuntimeResponse, fileDocument: IDravivoObject, contentsMember: DravivoBinary, fileName: String, target: String): Unit = {
    val isRemoteFileEntity = fileDocument.getMetaObject.isRemoteFileEntity
    val isImageEntity = core.isSubClassOf("System.Image", fileDocument.getMetaObject.getName)
    val contentType =
      // Option turns a null MIME type, from either source, into the octet-stream fallback.
      Option(
        if (isRemoteFileEntity) contentsMember.getContentType(context) else request.getContext.getMimeType(fileName)
      ).getOrElse({ logger.debug("Could not get MIME type of " + fileName + ", using '" + ApplicationOctetStreamType + "'"); ApplicationOctetStreamType })

    response.setContentType(contentType)

    val contentDisposition = getContentDisposition(contentType, fileName, target)

    response.addHeader("Content-Disposition", contentDisposition)

    val contentLength = getContentLength(request, context, fileDocument, contentsMember)

    // A length of zero or less is treated as unknown, and the header is left out.
    if (contentLength > 0) {
      response.addHeader("Content-Length", contentLength.toString)
    }

    if (isRemoteFileEntity) {
      response.addHeader("ETag", contentsMember.getETag(context))
      response.addHeader("Cache-Control", "no-store")
    } else if (!isImageEntity && !core.getConfiguration.isFileDocumentCachingEnabled) {
      response.addHeader("Cache-Control", "no-store")
      response.addHeader("Access-Control-Max-Age", "0")
      // This warning is only given when no-store is sent for a non-image, non-remote file.
      if (fileDocument.getValue(context, "DeleteAfterDownload").asInstanceOf[Boolean])
        logger.warn("Deleting files after download, which are also shown in the browser without caching them, will prevent files from being saved after it's been shown in the browser.")
    }

    response.addHeader("Expires", formatDate(new Date(getExpiresTimeStamp(1))))
  }

  private def retrieveFileDocument(request: IMxRuntimeRequest, context: ClientContext): IDravivoObject = {
    val guid = request.getParameter("guid")
    if (guid == null) {
      throw new WebUIException("guid parameter should not be null")
    }

    val fileDocument = core.retrieveId(context, core.createDravivoIdentifier(guid))
    if (fileDocument == null) {
      throw new WebUIException("The specified file document could not be retrieved.")
    }

    val objectType = fileDocument.getType

    // Accepts FileDocument and its subclasses, or any remote file entity whatever its type.
    if (!(core.isSubClassOf("System.FileDocument", objectType) || fileDocument.getMetaObject.isRemoteFileEntity))
      throw new WebUIException("The provided type '" + objectType + "' is not a (subclass of) FileDocument or a remote file entity.")

    fileDocument
  }

  private def getFileStream(request: IMxRuntimeRequest, context: IContext, fileDocument: IDravivoObject, contentsMember: DravivoBinary): InputStream = {
    if (core.isSubClassOf("System.Image", fileDocument.getType)) {
      // toBoolean accepts only "true" or "false" (case-insensitive). Any other value throws, and
      // handleDownload turns that into the error page.
      val retrieveThumbnail = Option(request.getParameter(FileRequestHandler.THUMB_PARAMETER)).exists(_.toBoolean)

      core.getImage(context, fileDocument, retrieveThumbnail)
    } else {
      contentsMember match {
        case _: DravivoBinaryDatabase =>
          core.getFileDocumentContent(context, fileDocument)

        // Binaries not stored in the database provide their own stream.
        case contentsMember =>
          contentsMember.getValue(context)
      }
    }
  }

  private def getFileName(context: IContext, request: IMxRuntimeRequest, fileDocument: IDravivoObject): String = {
    def getNameFromId(fileDocument: IDravivoObject) = {
      val idFileName = fileDocument.getId.toLong.toString
      logger.warn("Downloading file without known filename, presenting ObjectStoreId as name: " + idFileName)
      idFileName
    }

    val maybeNameFromURL = Option(request.getParameter("name"))
    // Remote file entities always get their id as name, and any name parameter in the URL is
    // ignored.
    if (fileDocument.getMetaObject.isRemoteFileEntity) return getNameFromId(fileDocument)
    maybeNameFromURL match {
      case Some(name: String) if name.nonEmpty =>
        val nameFromObject = fileDocument.getValue(context, "Name").asInstanceOf[String]
        val hasWriteAccess = fileDocument.getMember(context, "Name").hasWriteAccess(context)

        // Compares the text after the last dot, or the whole name if there is none. For example,
        // "report.pdf" requested for a stored "report.exe" compares "pdf" with "exe" and is
        // rejected unless the user may write Name.
        if (nameFromObject != null && name.split("\\.").last != nameFromObject.split("\\.").last && !hasWriteAccess) {
          // Someone tried downloading a file with a custom file extension while this is definitely not allowed.
          logger.debug("Attempted to download file with custom file extension without having write-access to the name.")
          throw new WebUIException("File name param has incorrect file extension.")
        }
        name

      case _ => // fall back to name attribute on the fileDocument itself.
        val nameFromObject = fileDocument.getValue(context, "Name").asInstanceOf[String]

        if (nameFromObject != null && nameFromObject.nonEmpty) nameFromObject
        else getNameFromId(fileDocument)
    }
  }

  private def processDownloadException(response: IMxRuntimeResponse, fileName: String, target: String, e: Exception): Unit = {
    val message: String = if (fileName.isEmpty) "The file could not be found." else "The file '" + fileName + "' could not be found."

    response.setContentType("text/html")
    response.setCharacterEncoding("UTF-8")
    val writer = response.getWriter
    writer.write("<html>")

    if (target != null && target == FileRequestHandler.WINDOW) {
      writer.write("<body>")
      writer.write("<head>")
      writer.write("<title>404</title>")
      writer.write("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=iso-8859-1\">")
      writer.write("<style type=\"text/css\">")
      writer.write("body{font-family: verdana;}")
      writer.write("h1{font-size: 120%;color: #D7690A;}")
      writer.write("p{font-size: 80%;}")
      writer.write("</style>")
      writer.write("</head>")
      writer.write("<h1>File download failed!</h1>")
      // The message can contain the requested file name, so it is HTML-escaped before being
      // written.
      writer.write("<p>" + HtmlEscape.escape(message) + "</p>")
      writer.write("<image src='" + Image404Name + "'/>")
      writer.write("</body>")
    } else {
      writer.write("<body>")
      writer.write("<textarea>")

      // The JSON is written inside an HTML textarea, so the generator uses the HTML-aware
      // character escapes.
      val generator = new JsonFactory().createGenerator(response.getWriter)
      generator.setCharacterEscapes(new JsonHtmlCharacterEscapes)

      generator.writeStartObject()

      // The 560 status and the error log are only produced in this branch. The window branch keeps
      // the response's current status.
      val xasErrorCode = 560
      response.setStatus(xasErrorCode)
      logger.error(message, e)
      writeExceptionDetails(message, xasErrorCode, generator)

      generator.writeEndObject()
      generator.flush()
      writer.write("</textarea>")
      writer.write("</body>")
    }

    writer.write("</html>")
    writer.close()
  }

  private def getContentDisposition(contentType: String, fileName: String, target: String): String = {
    // Show the file inline only when it is opened in a window and is not html, xml or flash content; otherwise send it as a download
    val dispositionType =
      // These are substring checks, so "application/xhtml+xml" is also sent as an attachment. A
      // null target never equals WINDOW.
      if (!contentType.contains("html") && !contentType.contains("xml") && !contentType.contains("x-shockwave-flash") && FileRequestHandler.WINDOW == target)
        "inline"
      else
        "attachment"

    // RFC 5987
    val fileNamePrefix = "filename*=UTF-8''"
    // URLEncoder does form encoding and turns spaces into "+", so "+" is replaced to get RFC 5987
    // percent-encoding. For example, "my file.pdf" becomes "my%20file.pdf". A literal plus is
    // already "%2B" and is not affected.
    val urlEncodedFileName = URLEncoder.encode(fileName, "UTF-8").replace("+", "%20")
    dispositionType + "; " + fileNamePrefix + urlEncodedFileName
  }

  private def getContentLength(request: IMxRuntimeRequest, context: IContext, fileDocument: IDravivoObject, contentsMember: DravivoBinary): Long = {
    if (core.isSubClassOf("System.Image", fileDocument.getType)) {
      val retrieveThumbnail = Option(request.getParameter(FileRequestHandler.THUMB_PARAMETER)).exists(_.toBoolean)

      fileDocumentProcessor.getImageFileLength(context, fileDocument, retrieveThumbnail)
    } else {
      // Must follow the same branches as getFileStream so that Content-Length matches the bytes
      // that are sent, including for thumbnails.
      contentsMember match {
        case _: DravivoBinaryDatabase =>
          fileDocumentProcessor.getFileDocumentFileLength(context, fileDocument)
        case _ =>
          contentsMember.getLength(context)
      }
    }
  }

  /** Whether the whole document was sent. */
  private def sendDocument(response: IMxRuntimeResponse, in: InputStream): Boolean = {
    try {
      WebUIUtil.using[InputStream, Int](in, i => IOUtils.copy(i, response.getOutputStream()))
      true
    } catch {
      case e: IOException =>
        // A failed write to the client is only logged, and the document is kept.
        logger.warn("Caught IOException while trying to write data to a client connection: " + e.getMessage, e)
        false
    }
  }

  private def writeExceptionDetails(message: String, errorCode: Int, generator: com.fasterxml.jackson.core.JsonGenerator) {
    generator.writeFieldName("type")
    generator.writeString("exception")
    generator.writeFieldName("description")
    generator.writeString(message)
    generator.writeFieldName("result")
    generator.writeNumber(errorCode)
  }
}

object FileDownloadHelper {
  private val ApplicationOctetStreamType = "application/octet-stream"
  private val Image404Name = "404.jpg"

}
