/*
 * Image uploader widget that stores allowed extensions, a thumbnail size given as a string and a
 * maximum file size as annotated properties.
 */
package com.dravivo.webui.model.forms

import java.{util => ju}

import com.dravivo.modelstorage.{ModelProperty, ModelElement => Element}

class ModelImageUploader(id: ju.UUID, container: Element) extends ModelConditionallyVisibleWidget(id, container) {
  def this(container: Element) = this(null, container)

  @ModelProperty(name = "AllowedExtensions") protected var allowedExtensions: String = null
  @ModelProperty(name = "ThumbnailSize") protected var thumbnailSize: String = null
  /**
   * The integer size starts at 0 when the property is not set.
   */
  @ModelProperty(name = "MaxFileSize") protected var maxFileSize: Int = 0

  def getAllowedExtensions: String = allowedExtensions

  def getThumbnailSize: String = thumbnailSize

  def getMaxFileSize: Int = maxFileSize

}
