// Stand-in for the host's file document processor: the byte lengths of stored contents.
package com.dravivo.filedocumentprocessor

import com.dravivo.basis.component.InternalCore
import com.dravivo.systemwideinterfaces.core.{IContext, IDravivoObject}

class FileDocumentProcessor(core: InternalCore) {
  def getFileDocumentFileLength(context: IContext, document: IDravivoObject): Long = core.fileStorage.length(document.getId().toLong, false)

  /** The length of the thumbnail when asked for and there is one, else of the image. */
  def getImageFileLength(context: IContext, document: IDravivoObject, thumbnail: Boolean): Long =
    Some(core.fileStorage.length(document.getId().toLong, true)).filter(_ > 0 && thumbnail)
      .getOrElse(getFileDocumentFileLength(context, document))
}
