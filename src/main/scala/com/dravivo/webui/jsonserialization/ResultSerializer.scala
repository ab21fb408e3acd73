/*
 * Streams one JSON object to a writer through a single Jackson generator. The constructor opens
 * the object, each generate or serialize call appends fields to it, and close() ends it, so all
 * field writes must happen between construction and close(). The feedback writer gets the
 * serializer itself and the validation writer gets the wrapper, but both end up on the same
 * generator, so their output lands inside the same object. Runtime values go through writeValue
 * and spray JsValues go through writeJsValue.
 */
package com.dravivo.webui.jsonserialization

import java.io.Writer

import scala.jdk.CollectionConverters._

import org.codehaus.jackson.{JsonFactory, JsonGenerator}
import spray.json._

import com.dravivo.core.objectmanagement.DataValidationInfo
import com.dravivo.logging.ILogNode
import com.dravivo.systemwideinterfaces.core.{IContext, IDravivoIdentifier, IFeedback}

/**
 * The few generator calls that the serializers make.
 */
class JsonGeneratorWrapper(generator: JsonGenerator) {
  /**
   * Each call forwards unchanged to the shared generator, so fields written through the wrapper
   * interleave with the serializer's own fields in call order.
   */
  def writeFieldName(name: String): Unit = generator.writeFieldName(name)
  def writeStartArray(): Unit = generator.writeStartArray()
  def writeEndArray(): Unit = generator.writeEndArray()
  def writeStartObject(): Unit = generator.writeStartObject()
  def writeEndObject(): Unit = generator.writeEndObject()
  def writeString(value: String): Unit = generator.writeString(value)
}

/**
 * Writes one JSON object to the writer: the fields of the results, feedback and validations given to it, in
 * that order. close() ends the object. With escapeLineSeparators, U+2028 and U+2029 are escaped as well.
 */
class ResultSerializer(writer: Writer, escapeLineSeparators: Boolean) {
  private val generator = new JsonFactory().createJsonGenerator(writer)
  if (escapeLineSeparators) generator.setCharacterEscapes(new U2028U2029CharacterEscapes)
  // The top-level object is opened here, so the first field written by any later call is already
  // inside it.
  generator.writeStartObject()

  private val wrapper = new JsonGeneratorWrapper(generator)

  def getGenerator: JsonGeneratorWrapper = wrapper

  /** Writes the fields of a JSON object result. */
  def generateJsResult(result: JsValue): Unit = result.asJsObject.fields.foreach { case (name, value) =>
    // asJsObject rejects a result that is not a JSON object. For example, {"a":1} writes field a
    // with the value 1 into the open object.
    generator.writeFieldName(name)
    writeJsValue(value)
  }

  /** Writes a field whose value is a runtime value: text, number, boolean, identifier, collection or map. */
  def generate(context: IContext, name: String, value: AnyRef): Unit = {
    generator.writeFieldName(name)
    writeValue(value)
  }

  def serializeDataValidationList(logger: ILogNode, dataValidations: Iterable[DataValidationInfo]): Unit = {
    logger.trace(s"Writing ${dataValidations.size} data validation(s)")
    FeedbackSerializer.serializeDataValidationList(wrapper, dataValidations)
  }

  def serializeFeedback(context: IContext, logger: ILogNode, feedback: Iterable[IFeedback]): Unit = {
    logger.trace(s"Writing ${feedback.size} feedback item(s)")
    FeedbackSerializer.serializeFeedback(context, this, feedback)
  }

  def close(): Unit = {
    // Ending the object before closing keeps the document balanced. Nothing may be written after
    // this.
    generator.writeEndObject()
    generator.close()
  }

  /**
   * Case order matters. Integer and Long come before Number so they stay exact integers; a Long of
   * 9007199254740993 would lose digits as a double. The Scala Map case comes before Iterable
   * because a Map is also an Iterable and would otherwise come out as an array of pairs.
   */
  private def writeValue(value: Any): Unit = value match {
    case null | None => generator.writeNull()
    // Options are unwrapped recursively, so Some(Some(1)) writes 1 and Some(null) writes null.
    case Some(v) => writeValue(v)
    case s: String => generator.writeString(s)
    case b: java.lang.Boolean => generator.writeBoolean(b)
    case n: java.math.BigDecimal => generator.writeNumber(n)
    case n: BigDecimal => generator.writeNumber(n.bigDecimal)
    case n: java.lang.Integer => generator.writeNumber(n.intValue)
    case n: java.lang.Long => generator.writeNumber(n.longValue)
    case n: java.lang.Number => generator.writeNumber(n.doubleValue)
    // Identifiers are written as the text of their long, so id 42 becomes "42".
    case id: IDravivoIdentifier => generator.writeString(String.valueOf(id.toLong))
    case js: JsValue => writeJsValue(js)
    // Java maps and iterables are converted and matched again, so they reach the Scala cases
    // below.
    case m: java.util.Map[_, _] => writeValue(m.asScala)
    case m: scala.collection.Map[_, _] =>
      generator.writeStartObject()
      // Keys become text through String.valueOf, so a null key is written as "null".
      m.foreach { case (k, v) => generator.writeFieldName(String.valueOf(k)); writeValue(v) }
      generator.writeEndObject()
    case c: java.lang.Iterable[_] => writeValue(c.asScala)
    case c: Iterable[_] =>
      generator.writeStartArray()
      c.foreach(writeValue)
      generator.writeEndArray()
    case other => generator.writeString(other.toString)
  }

  private def writeJsValue(value: JsValue): Unit = value match {
    case JsObject(fields) =>
      generator.writeStartObject()
      fields.foreach { case (k, v) => generator.writeFieldName(k); writeJsValue(v) }
      generator.writeEndObject()
    case JsArray(elements) =>
      generator.writeStartArray()
      elements.foreach(writeJsValue)
      generator.writeEndArray()
    case JsString(s) => generator.writeString(s)
    // The number stays a BigDecimal, so JsNumber(0.1) is written as 0.1 without double rounding.
    case JsNumber(n) => generator.writeNumber(n.bigDecimal)
    case JsBoolean(b) => generator.writeBoolean(b)
    case JsNull => generator.writeNull()
  }
}
