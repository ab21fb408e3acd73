/*
 * Key string under which refresh-class feedback carries its class names.
 */
package com.dravivo.webui.feedback

private[feedback] object RefreshClassParamNames {
  val OBJECT_NAME_LIST_PARAM = "classnames"
}
