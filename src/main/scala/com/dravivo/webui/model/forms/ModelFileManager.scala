/*
 * File manager widget settings: allowed extensions, a manager type, a maximum file size and
 * whether files show in the browser, each an annotated property with a getter.
 */
package com.dravivo.webui.model.forms

import java.{util => ju}

import com.dravivo.modelstorage.{ModelProperty, ModelElement => Element}

class ModelFileManager(id: ju.UUID, container: Element) extends ModelConditionallyVisibleWidget(id, container) {
  def this(container: Element) = this(null, container)

  @ModelProperty(name = "AllowedExtensions") protected var allowedExtensions: String = null
  /**
   * Named _type because type is a reserved word in Scala, while the stored property name stays
   * Type.
   */
  @ModelProperty(name = "Type") protected var _type: ModelFileManagerType = null
  @ModelProperty(name = "MaxFileSize") protected var maxFileSize: Int = 0
  @ModelProperty(name = "ShowFileInBrowser") protected var showFileInBrowser: Boolean = false

  def getAllowedExtensions: String = allowedExtensions

  def getType: ModelFileManagerType = _type

  def getMaxFileSize: Int = maxFileSize

  def getShowFileInBrowser: Boolean = showFileInBrowser

}
