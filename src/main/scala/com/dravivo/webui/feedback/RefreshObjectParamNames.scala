/*
 * Key strings naming the object id and class in refresh-object feedback.
 */
package com.dravivo.webui.feedback

private[feedback] object RefreshObjectParamNames {
  val OBJECT_GUID_PARAM = "ObjectId"
  val OBJECT_CLASS = "ObjectClass"
}
