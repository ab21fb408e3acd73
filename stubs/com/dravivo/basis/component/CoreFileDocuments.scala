// Stand-in for the host core's file document contents: read and store the contents of a System.FileDocument (an
// image keeps a thumbnail of the given size too); storing commits the document.
package com.dravivo.basis.component

import java.io.{ByteArrayInputStream, ByteArrayOutputStream, InputStream}
import javax.imageio.ImageIO

import com.dravivo.systemwideinterfaces.core.{IContext, IDravivoObject}

trait CoreFileDocuments { this: InternalCore =>
  /** The contents of the file document (empty when it has none). */
  def getFileDocumentContent(context: IContext, fileDocument: IDravivoObject): InputStream =
    fileStorage.read(fileDocument.getId().toLong, false).getOrElse(new ByteArrayInputStream(Array.emptyByteArray))

  def storeFileDocumentContent(context: IContext, fileDocument: IDravivoObject, content: InputStream): Unit =
    store(context, fileDocument, content.readAllBytes())

  def storeImageDocumentContent(context: IContext, image: IDravivoObject, content: InputStream, thumbnailWidth: Int,
                                thumbnailHeight: Int): Unit = {
    val bytes = content.readAllBytes()
    Option(ImageIO.read(new ByteArrayInputStream(bytes))).foreach { picture =>
      val scale = math.min(1.0, math.min(thumbnailWidth.toDouble / picture.getWidth, thumbnailHeight.toDouble / picture.getHeight))
      val thumbnail = new java.awt.image.BufferedImage((picture.getWidth * scale).toInt max 1, (picture.getHeight * scale).toInt max 1,
        java.awt.image.BufferedImage.TYPE_INT_ARGB)
      thumbnail.createGraphics().drawImage(picture, 0, 0, thumbnail.getWidth, thumbnail.getHeight, null)
      val out = new ByteArrayOutputStream()
      ImageIO.write(thumbnail, "png", out)
      fileStorage.write(image.getId().toLong, true, out.toByteArray)
    }
    store(context, image, bytes)
  }

  private def store(context: IContext, fileDocument: IDravivoObject, bytes: Array[Byte]): Unit = {
    fileStorage.write(fileDocument.getId().toLong, false, bytes)
    fileDocument.setValue(context, "HasContents", java.lang.Boolean.TRUE)
    fileDocument.setValue(context, "Size", java.lang.Long.valueOf(bytes.length.toLong))
    commit(context, fileDocument)
  }
}
