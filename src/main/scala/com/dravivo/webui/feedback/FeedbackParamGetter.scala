/*
 * Reads feedback values out of a parameter map by fixed keys, casting each entry to its expected
 * type. Wrong value types throw ClassCastException.
 */
package com.dravivo.webui.feedback

import com.dravivo.systemwideinterfaces.core.IFeedback
import com.dravivo.systemwideinterfaces.core.IDravivoObject

import java.util.Map

object FeedbackParamGetter {
    /**
     * With no type entry, messageType is null and the upper-casing call throws.
     */
    def getMessageType(params: Map[String, AnyRef]): IFeedback.MessageType = {
      val messageType: AnyRef = params.get(TextMessageParamNames.MESSAGE_TYPE_PARAM)
      // TextMessageFeedback stores the type in lower case, so it is upper-cased before valueOf; a
      // name with no matching constant throws.
      IFeedback.MessageType.valueOf(messageType.asInstanceOf[String].toUpperCase)
    }

    /**
     * A missing content entry returns null rather than throwing.
     */
    def getMessageContent(params: Map[String, AnyRef]): String = {
      params.get(TextMessageParamNames.MESSAGE_CONTENT_PARAM).asInstanceOf[String]
    }

    def getBlocking(params: Map[String, AnyRef]): Boolean = {
      // A missing entry casts null to false.
      params.get(TextMessageParamNames.BLOCKING_PARAM).asInstanceOf[Boolean]
    }

    /**
     * The cast checks only that the value is a Scala List, not its element type. A wrong element
     * type fails later, where an element is read.
     */
    def getObjectGuids(params: Map[String, AnyRef]): List[String] = {
      params.get(RefreshObjectListParamNames.OBJECT_GUID_LIST_PARAM).asInstanceOf[List[String]];
    }

    def getObjects(params: Map[String, AnyRef]): List[IDravivoObject] = {
      params.get(RefreshObjectListParamNames.OBJECTS_PARAM).asInstanceOf[List[IDravivoObject]]
    }

    /**
     * A missing key returns null; the caller must check.
     */
    def getObjectGuid(params: Map[String, AnyRef]): String = {
      params.get(RefreshObjectParamNames.OBJECT_GUID_PARAM).asInstanceOf[String];
    }

    def getObjectClasses(params: Map[String, AnyRef]): List[String] = {
      params.get(RefreshClassParamNames.OBJECT_NAME_LIST_PARAM).asInstanceOf[List[String]];
    }
}
