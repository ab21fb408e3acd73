/*
 * Handles a multipart file upload: it picks JSON or HTML output from the Accept header, checks the
 * request parts and size, stores the bytes into a file or image document within the client state,
 * and reports success, validation feedback or an error through the chosen writer. handleUpload
 * drives the flow: doUpload calls checkFileForUpload, which reads the parts through
 * readFilePartsFromRequest, then stores content inside withState and closes the file stream.
 * Caught exceptions answer with status 560, except data validation failures, which answer 551.
 * writeStart and writeEnd surround the body whenever failures are Exceptions.
 */
package com.dravivo.webui.requesthandling

import com.dravivo.basis.component.InternalCore
import com.dravivo.basis.objectmanagement.DravivoObjectMember
import com.dravivo.core.objectmanagement.member.InvalidImageException
import com.dravivo.logging.ILogNode
import com.dravivo.m2ee.api.{IMxRuntimeRequest, IMxRuntimeResponse}
import com.dravivo.systemwideinterfaces.core.UserException
import com.dravivo.systemwideinterfaces.core.{IContext, IDravivoObject}
import com.dravivo.thirdparty.org.json.JSONObject
import com.dravivo.util.Exceptions
import com.dravivo.util.using.Using.using
import com.dravivo.webui.internal.{FileDocumentUtil, WebUI}
import com.dravivo.webui.jsonserialization.OutgoingState
import com.dravivo.webui.requesthandling.FileRequestHandler.{MAX_FILE_SIZE_PARAMETER, THUMB_HEIGHT_PARAMETER, THUMB_WIDTH_PARAMETER}
import com.dravivo.webui.requesthandling.helpers.StateHandling
import com.dravivo.webui.requesthandling.output.{HTMLUploadOutputFactory, JSONUploadOutputFactory, UploadOutput, UploadOutputFactory}
import com.dravivo.webui.WebUIException
import org.apache.commons.io.FilenameUtils
import org.apache.commons.lang3.StringUtils

import java.io.InputStream
import java.nio.charset.Charset
import scala.jdk.CollectionConverters.CollectionHasAsScala
import scala.util.Try

class FileUploadHelper (val webUI: WebUI, core: InternalCore, buildUserInfo: IContext => String, logger: ILogNode) extends StateHandling with FileDocumentUtil {
  /**
   * Writes a single response; doUpload's returned state is used only on the success path.
   */
  def handleUpload(request: IMxRuntimeRequest, response: IMxRuntimeResponse, context: ClientContext): Unit = {
    val uploadOutputFactory = determineOutput(request)
    val uploadOutput = uploadOutputFactory.createWriter(response)

    uploadOutput.writeStart()
    try {
      val state = doUpload(request, response, context)
      // A non-empty validation list means either an earlier request recorded feedback for this
      // document's guid, so doUpload skipped storage and set 551, or validation was added while
      // the state ran.
      if (context.getDataValidationList.isEmpty) {
       // Change hashes for the reset and changed objects are stored only when strict change hash
       // verification is configured.
       if(webUI.getRuntime.getConfiguration.isStrictChangeHashVerificationEnabled) {
         storeChangeHashes(context, state.resets, state.changes)
       }
       uploadOutput.writeUploadSuccessful(context, state)
      } else {
       writeValidationFeedback(response, uploadOutput, context)
      }
    } catch {
      case e: Exception =>
        // Every non-validation failure shares this status.
        val xasErrorCode = 560
        response.setStatus(xasErrorCode)
        // Checked before UserException, so an image decode failure gets the localized
        // invalid-format text with the offending file name.
        val invalidImageException = Exceptions.findException(e, classOf[InvalidImageException])
        if (invalidImageException != null) {
          val invalidImageTextKey = webUI.getModelStore.getSystemTextKeyMapping.get("dravivo.platform.invalid_image_format")
          uploadOutput.writeException(context, core.getInternationalizedString(context, invalidImageTextKey, null, invalidImageException.fileName), xasErrorCode)
        }
        else {
          val userException = Exceptions.findException(e, classOf[UserException])
          if (userException != null) {
            // Validation user exceptions become feedback on the context and a 551 response instead
            // of an error message.
            if (userException.getCategory == UserException.ExceptionCategory.DataValidation) {
              val dvInfo = userException.getDataValidationFeedback
              context.addDataValidation(dvInfo)
              writeValidationFeedback(response, uploadOutput, context)
            }
            else if(!ConcurrentModificationUtil.handleConcurrentModificationException(e, uploadOutput.writeException(context, _, xasErrorCode))) {
              uploadOutput.writeException(context, userException.getMessage, xasErrorCode)
            }
          }
          else {
            // Only unexpected exceptions are logged, with user info appended.
            val message = "Uploading file failed: " + e.getMessage
            logger.error(message + " " + buildUserInfo(context), e)
            uploadOutput.writeException(context, message, xasErrorCode)
          }
        }
    }
    uploadOutput.writeEnd()
  }

  private def determineOutput(request: IMxRuntimeRequest): UploadOutputFactory = {
    // Matching is exact per comma-separated item with no trimming: "text/html,application/json"
    // selects JSON, while "text/html, application/json" or "application/json;q=0.9" fall back to
    // HTML; a missing header means HTML.
    val canBeJson = Option(request.getHeader("Accept")).getOrElse("text/html").split(",").toList.contains("application/json")
    if(canBeJson) new JSONUploadOutputFactory(webUI, core) else new HTMLUploadOutputFactory(core)
  }

  private def checkFileForUpload(request: IMxRuntimeRequest): (String, String, Option[JSONObject], InputStream) = {
    val (guid, dataJson, fileNameWithSeparator, fileInputStream) = readFilePartsFromRequest(request)

    if (StringUtils.isEmpty(fileNameWithSeparator)) {
      throw new IllegalArgumentException("Uploaded file does not have a file name.")
    }

    val contentLengthHeader = request.getHeader("Content-Length")
    if (StringUtils.isEmpty(contentLengthHeader)) {
      throw new WebUIException("Content-Length header should not be null or empty")
    }

    // The limit is in megabytes and is compared with the whole request's Content-Length, so the
    // data part and multipart framing count too; e.g. 5242880 bytes is 5.0 MB and fails a limit of
    // "4".
    val maxFileSizeParameter = request.getParameter(MAX_FILE_SIZE_PARAMETER)

    if (StringUtils.isNotEmpty(maxFileSizeParameter)) {
      // Non-numeric header or parameter values throw NumberFormatException, which handleUpload
      // reports as 560.
      val contentLength = contentLengthHeader.toLong
      val maxFileSizeInMB = maxFileSizeParameter.toLong
      val contentLengthInMB = contentLength / 1048576.0
      if (contentLengthInMB > maxFileSizeInMB) {
        throw new WebUIException(s"Size of uploaded file '$fileNameWithSeparator' ($contentLengthInMB MB) exceeds maximum file size ($maxFileSizeInMB MB), upload aborted.")
      }
    }

    // Drops any client-side directory, so "C:\docs\a.png" becomes "a.png".
    val fileName = FilenameUtils.getName(fileNameWithSeparator)
    logger.debug("Incoming File request: " + fileName)

    (guid, fileName, dataJson, fileInputStream)
  }

  private def doUpload(request: IMxRuntimeRequest, response: IMxRuntimeResponse, context: ClientContext): OutgoingState = {
    val (guid, fileName, dataJson, fileInputStream) = checkFileForUpload(request)

    // The optional data JSON, or an empty object, seeds the state; the file stream is closed even
    // when storage throws.
    val (_, state) = try withState(dataJson.getOrElse(new JSONObject()), context, () => {
      val fileDocumentHasValidationError = context.getDataValidationList.asScala.exists { dv => dv.guid().toString == guid }
      if (fileDocumentHasValidationError) {
        response.setStatus(551)
      } else {
        val fileDocument = getFileDocument(guid, fileName, context)
        // Image documents get thumbnail dimensions; an absent or "NaN" parameter defaults to 120,
        // while other non-numeric values throw.
        if (core.isSubClassOf("System.Image", fileDocument.getType)) {
          val widthParam = request.getParameter(THUMB_WIDTH_PARAMETER)
          val heightParam = request.getParameter(THUMB_HEIGHT_PARAMETER)
          val thumbNailWidth = if (widthParam != null && "NaN" != widthParam) Integer.parseInt(widthParam) else 120
          val thumbNailHeight = if (heightParam != null && "NaN" != heightParam) Integer.parseInt(heightParam) else 120
          core.storeImageDocumentContent(context, fileDocument, fileInputStream, thumbNailWidth, thumbNailHeight)
        } else {
          // Private file documents are stored under a sudo clone of the context; all other
          // non-image documents use the caller's context.
          val correctContext = if (fileDocument.getMetaObject.getName == "System.PrivateFileDocument") context.createSudoClone else context
          core.storeFileDocumentContent(correctContext, fileDocument, fileInputStream)
        }
        // the stored document is committed; a temporary one is new to the client, which names it in synchronize
        context.state.markAsCommitted(Seq(fileDocument.getId.toLong))
        if (guid == TemporaryDocumentManager.SYNC_MARKER) context.state.addResultObjects(Seq(fileDocument))
      }
    }) finally fileInputStream.close()
    state
  }

  /**
   * Sends an empty message with status 551; the client reads the feedback already held in the
   * context.
   */
  def writeValidationFeedback(response: IMxRuntimeResponse, uploadOutput: UploadOutput, context: ClientContext): Unit = {
    val dvErrorCode = 551
    response.setStatus(dvErrorCode)

    uploadOutput.writeException(context, "", dvErrorCode)
  }

  private def readFilePartsFromRequest(request: IMxRuntimeRequest): (String, Option[JSONObject], String, InputStream) = {
    // The guid parameter is mandatory; either a document id or the sync marker.
    val guid = Option(request.getParameter("guid")).getOrElse(throw new WebUIException("File document guid not found"))
    // the data part is optional
    val dataJson: Option[JSONObject] = Option(request.getHttpServletRequest.getPart("data")).map { part =>
      // The whole data part is read as UTF-8 and parsed; malformed JSON throws and ends as a 560
      // response.
      val text = using(part.getInputStream)(in => new String(in.readAllBytes(), Charset.forName("UTF-8")))
      new JSONObject(text)
    }
    val part = Option(request.getHttpServletRequest.getPart("blob"))
      .getOrElse(throw new WebUIException("'blob' part not found in the input stream"))

    val fileName = Option(part.getSubmittedFileName).getOrElse(throw new WebUIException("File name not found"))
    // A failure to open the blob stream is rethrown as a WebUIException.
    val fileStream = Try {
      part.getInputStream
    }.getOrElse(throw new WebUIException("File contents not found"))

    (guid, dataJson, fileName, fileStream)
  }

  /**
   * The sync marker creates a new temporary document under a sudo clone and leaves its name unset;
   * any other guid resolves to an existing document that is renamed to the uploaded file name.
   */
  private def getFileDocument(guid: String, fileName: String, context: ClientContext): IDravivoObject = {
    if (guid == TemporaryDocumentManager.SYNC_MARKER) {
      TemporaryDocumentManager.createTemporaryDocument(core, context.createSudoClone)
    } else {
      val fileMxId = core.createDravivoIdentifier(guid)
      // The copy held in client state is preferred; the document is retrieved from core only when
      // the state lacks this id.
      val fileDocument = context.state.getFromState(fileMxId.toLong).getOrElse(core.retrieveId(context, fileMxId))
      fileDocument.getMember(context, "Name").asInstanceOf[DravivoObjectMember[String]].setValue(context, fileName, false)
      fileDocument
    }
  }
}
