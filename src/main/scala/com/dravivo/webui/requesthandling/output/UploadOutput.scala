package com.dravivo.webui.requesthandling.output

import java.io.StringWriter

import scala.jdk.CollectionConverters._

import spray.json._

import com.dravivo.logging.ILogNode
import com.dravivo.m2ee.api.IMxRuntimeResponse
import com.dravivo.webui.jsonserialization.ResultSerializer
import com.dravivo.webui.requesthandling.ClientContext
import com.dravivo.webui.jsonserialization.OutgoingState

/**
 * The answer to a file upload: start, then the success or the failure, then the end.
 */
trait UploadOutput {
  def writeStart(): Unit
  def writeUploadSuccessful(context: ClientContext, state: OutgoingState): Unit
  /** A failure with its status: 551 with the context's data validations, else the message. */
  def writeException(context: ClientContext, message: String, errorCode: Int): Unit
  def writeEnd(): Unit
}

trait UploadOutputFactory {
  def createWriter(response: IMxRuntimeResponse): UploadOutput
}

/**
 * An upload answer made of one JSON object: the success fields, or {"type": "exception", "description", "result"}
 * with, for 551, the data validations.
 */
abstract class JsonUploadOutput(logger: ILogNode) extends UploadOutput {
  private val text = new StringWriter()
  private val serializer = new ResultSerializer(text, true)

  protected def successFields(context: ClientContext, state: OutgoingState): JsObject

  def writeUploadSuccessful(context: ClientContext, state: OutgoingState): Unit =
    serializer.generateJsResult(successFields(context, state))

  def writeException(context: ClientContext, message: String, errorCode: Int): Unit = {
    serializer.generateJsResult(JsObject("type" -> JsString("exception"), "description" -> JsString(message), "result" -> JsNumber(errorCode)))
    if (errorCode == 551) serializer.serializeDataValidationList(logger, context.getDataValidationList.asScala)
  }

  /** The JSON object written so far, ended. */
  protected def json(): String = {
    serializer.close()
    text.toString
  }
}
