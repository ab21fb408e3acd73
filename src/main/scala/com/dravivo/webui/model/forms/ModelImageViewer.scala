/*
 * Entity widget that shows an image. It holds the click behavior, the source the image is read
 * from, a default image string, width and height, and a thumbnail flag. Each is an annotated
 * property returned as-is by its getter.
 */
package com.dravivo.webui.model.forms

import java.{util => ju}

import com.dravivo.modelstorage.{ModelProperty, ModelElement => Element}

class ModelImageViewer(id: ju.UUID, container: Element) extends ModelEntityWidget(id, container) {
  def this(container: Element) = this(null, container)

  @ModelProperty(name = "OnClickBehavior") protected var onClickBehavior: ModelOnClickBehavior = null
  @ModelProperty(name = "ImageViewerSource") protected var imageViewerSource: ModelImageViewerSource = null
  @ModelProperty(name = "DefaultImage") protected var defaultImage: String = null
  /**
   * Width and height start at 0 when unset, and the thumbnail flag starts as false.
   */
  @ModelProperty(name = "Width") protected var width: Int = 0
  @ModelProperty(name = "Height") protected var height: Int = 0
  @ModelProperty(name = "ShowAsThumbnail") protected var showAsThumbnail: Boolean = false

  def getOnClickBehavior: ModelOnClickBehavior = onClickBehavior

  def getImageViewerSource: ModelImageViewerSource = imageViewerSource

  def getDefaultImage: String = defaultImage

  def getWidth: Int = width

  def getHeight: Int = height

  def getShowAsThumbnail: Boolean = showAsThumbnail

}
