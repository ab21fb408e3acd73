/*
 * Builds a client instruction map from a feedback item. It holds the lowercased target and type
 * names, plus the item's parameters, where DravivoObject values are converted through
 * DravivoObjectConverter with the caller's context.
 */
package com.dravivo.webui.jsonserialization

import com.dravivo.basis.action.Context
import com.dravivo.basis.objectmanagement.DravivoObject
import com.dravivo.systemwideinterfaces.core.IFeedback

import scala.collection.JavaConverters._

object FeedbackConverter {

  def generateInstruction(context: Context, feedbackItem: IFeedback): Map[String, Any] = {
    // DravivoObject parameters are serialized for the client; all other values pass through
    // unchanged.
    val argsPart = for ((key, value) <- feedbackItem.getParams.asScala.toMap) yield value match {
      case o: DravivoObject => key -> DravivoObjectConverter.convert(context, o)
      case _ => key -> value
    }

    Map(
      "target" -> feedbackItem.getTargetType.toString.toLowerCase,
      "type" -> feedbackItem.getType.toString.toLowerCase,
      "args" -> argsPart
    )
  }

}
