/*
 * Writes feedback instructions and data-validation results as JSON fields through the generator of
 * a ResultSerializer. serializeFeedback emits an instructions array with one object per feedback,
 * built by addInstruction. serializeDataValidationList does the same for validation info under the
 * data-validation field. Both begin by writing a field name, so the caller must already have a
 * JSON object open on the generator. Parameter values are passed to the ResultSerializer's own
 * generate method, which shares that generator.
 */
package com.dravivo.webui.jsonserialization

import scala.collection.JavaConverters._
import com.dravivo.core.objectmanagement.DataValidationInfo
import com.dravivo.systemwideinterfaces.core.IContext
import com.dravivo.systemwideinterfaces.core.IFeedback
import com.dravivo.webui.actions.client.ClientActionConstants

object FeedbackSerializer {
  private[jsonserialization] def serializeFeedback(context: IContext, resultSerializer: ResultSerializer, feedbackItems: Traversable[IFeedback]) {
    // An empty collection writes nothing at all, not even an empty array.
    if (feedbackItems.size > 0) {
      val generator = resultSerializer.getGenerator

      generator.writeFieldName(ClientActionConstants.INSTRUCTIONS)
      generator.writeStartArray
      for (feedback <- feedbackItems) {
        addInstruction(context, resultSerializer, feedback)
      }
      generator.writeEndArray
    }
  }

  private def addInstruction(context: IContext, resultSerializer: ResultSerializer, feedback: IFeedback) {
    val generator = resultSerializer.getGenerator
    generator.writeStartObject

    generator.writeFieldName("target")
    // Target and type are written as the lowercased toString of their values.
    generator.writeString(feedback.getTargetType.toString.toLowerCase)

    generator.writeFieldName("type")
    generator.writeString(feedback.getType.toString.toLowerCase)

    generator.writeFieldName("args")
    generator.writeStartObject

    // Each parameter is handed to resultSerializer.generate with its key, while the args object
    // opened above is still open.
    for (entry <- feedback.getParams.entrySet.asScala) {
      resultSerializer.generate(context, entry.getKey(), entry.getValue())
    }
    generator.writeEndObject

    val feedbackContext = feedback.getContext

    // The context block is written only when there is at least one context object or a current
    // identifier.
    if (feedbackContext != null && (feedbackContext.getContextObjects.size > 0 || feedbackContext.getCurrentIdentifier != null)) {
      generator.writeFieldName("context")
      generator.writeStartObject

      generator.writeFieldName("items")
      generator.writeStartArray
      for (id <- feedbackContext.getContextObjects.asScala) {
        generator.writeStartObject
        generator.writeFieldName("classname")
        generator.writeString(id.getObjectType)
        generator.writeFieldName("guid")
        // The guid is written as the decimal string of toLong, not as a JSON number.
        generator.writeString(String.valueOf(id.toLong))
        generator.writeEndObject
      }
      // One more item object is always appended after the listed ones, holding the current
      // identifier or empty when there is none. For example, two context objects and no current
      // identifier give three items, the last being {}.
      generator.writeStartObject
      if (feedbackContext.getCurrentIdentifier != null) {
        generator.writeFieldName("classname")
        generator.writeString(feedbackContext.getCurrentIdentifier.getObjectType)
        generator.writeFieldName("guid")
        generator.writeString(String.valueOf(feedbackContext.getCurrentIdentifier.toLong))
      }
      generator.writeEndObject
      generator.writeEndArray

      // activeguid repeats the current identifier's guid, so the client can find it without
      // scanning items.
      if (feedbackContext.getCurrentIdentifier != null) {
        generator.writeFieldName("activeguid")
        generator.writeString(String.valueOf(feedbackContext.getCurrentIdentifier.toLong))
      }
      generator.writeEndObject
    }

    generator.writeEndObject
  }

  private[jsonserialization] def serializeDataValidationList(generator: JsonGeneratorWrapper, dataValidationList: Iterable[DataValidationInfo]) {
    if (dataValidationList.size > 0) {
      generator.writeFieldName(ClientActionConstants.DATAVALIDATION)
      generator.writeStartArray
      for (dv <- dataValidationList) {
        serializeDataValidation(generator, dv)
      }
      generator.writeEndArray
    }
  }

  private def serializeDataValidation(generator: JsonGeneratorWrapper, dv: DataValidationInfo) {
    generator.writeStartObject
    generator.writeFieldName("guid")
    generator.writeString(String.valueOf(dv.guid))

    generator.writeFieldName("errorFields")
    generator.writeStartArray
    // Each error field becomes one object, with the map key as name and its value as message.
    for (entry <- dv.errorFields().entrySet().asScala) {
      generator.writeStartObject
      generator.writeFieldName("name")
      generator.writeString(entry.getKey)
      generator.writeFieldName("message")
      generator.writeString(entry.getValue)
      generator.writeEndObject
    }
    generator.writeEndArray
    generator.writeEndObject
  }
}
