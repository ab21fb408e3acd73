// Stand-in for the host core's file documents: contents stored for a file document (System.FileDocument and its
// specializations) in the file storage; for images (System.Image) also a thumbnail made with the JDK's image classes.
// Storing contents sets Name (when given), Size and HasContents and commits the document.
package com.dravivo.basis.component

import java.awt.RenderingHints
import java.awt.image.BufferedImage
import java.io.{ByteArrayInputStream, ByteArrayOutputStream, InputStream}
import javax.imageio.ImageIO

import scala.util.Try

import com.dravivo.core.objectmanagement.member.InvalidImageException
import com.dravivo.systemwideinterfaces.core.{IContext, IDravivoObject}

trait CoreFiles { this: InternalCore =>

  def storeFileDocumentContent(context: IContext, document: IDravivoObject, fileName: String, content: InputStream): Unit = {
    document.setValue(context, "Name", fileName)
    storeFileDocumentContent(context, document, content)
  }

  def storeFileDocumentContent(context: IContext, document: IDravivoObject, content: InputStream): Unit =
    store(context, document, content.readAllBytes(), None)

  /** Stores the image and a thumbnail that fits in width x height; InvalidImageException when it is no image. */
  def storeImageDocumentContent(context: IContext, document: IDravivoObject, content: InputStream, thumbnailWidth: Int,
                                thumbnailHeight: Int): Unit = {
    val bytes = content.readAllBytes()
    val image = Try(ImageIO.read(new ByteArrayInputStream(bytes))).toOption.flatMap(Option(_))
      .getOrElse(throw new InvalidImageException(String.valueOf(document.getValue(context, "Name"))))
    store(context, document, bytes, Some(thumbnail(image, thumbnailWidth, thumbnailHeight)))
  }

  private def store(context: IContext, document: IDravivoObject, bytes: Array[Byte], thumbnail: Option[Array[Byte]]): Unit = {
    if (document.getId() == null) throw new IllegalArgumentException("The file document has no id")
    fileStorage.write(document.getId().toLong, thumbnail = false, bytes)
    thumbnail.foreach(fileStorage.write(document.getId().toLong, thumbnail = true, _))
    document.setValue(context, "Size", java.lang.Long.valueOf(bytes.length.toLong))
    document.setValue(context, "HasContents", java.lang.Boolean.TRUE)
    commit(context, document)
  }

  private def thumbnail(image: BufferedImage, width: Int, height: Int): Array[Byte] = {
    val scale = math.min(1.0, math.min(width.toDouble / image.getWidth, height.toDouble / image.getHeight))
    val (w, h) = (math.max(1, (image.getWidth * scale).round.toInt), math.max(1, (image.getHeight * scale).round.toInt))
    val small = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB)
    val g = small.createGraphics()
    g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR)
    g.drawImage(image, 0, 0, w, h, null)
    g.dispose()
    val out = new ByteArrayOutputStream()
    ImageIO.write(small, "png", out)
    out.toByteArray
  }

  def getFileDocumentContent(context: IContext, document: IDravivoObject): InputStream =
    fileStorage.read(document.getId().toLong, thumbnail = false).getOrElse(throw new IllegalStateException("The file document has no contents"))

  /** The image, or its thumbnail (the image itself when it has none). */
  def getImage(context: IContext, document: IDravivoObject, thumbnail: Boolean): InputStream =
    (if (thumbnail) fileStorage.read(document.getId().toLong, thumbnail = true) else None)
      .getOrElse(getFileDocumentContent(context, document))
}
