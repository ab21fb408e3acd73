/*
 * Key strings for refresh-object-list feedback: the object id list and the objects.
 */
package com.dravivo.webui.feedback

private[feedback] object RefreshObjectListParamNames {
  val OBJECT_GUID_LIST_PARAM = "ObjectIds"
  val OBJECTS_PARAM = "Objects"
}
