package com.dravivo.webui.internal

import com.dravivo.core.objectmanagement.member.DravivoBinary
import com.dravivo.systemwideinterfaces.core.{IContext, IDravivoObject}

/**
 * What the file handlers share about file documents.
 */
trait FileDocumentUtil {
  /** The member of a file document (System.FileDocument or a specialization) that holds its contents. */
  def getContentsAttribute(context: IContext, fileDocument: IDravivoObject): DravivoBinary =
    fileDocument.getMember(context, "Contents").asInstanceOf[DravivoBinary]
}
