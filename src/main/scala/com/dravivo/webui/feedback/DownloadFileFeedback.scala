package com.dravivo.webui.feedback

import com.dravivo.systemwideinterfaces.core.{IDravivoObject, IFeedback}

/**
 * Tells the client to download a file document (from the file path, by its guid), to show it in the browser or
 * to save it.
 */
class DownloadFileFeedback(fileDocument: IDravivoObject, showInBrowser: Boolean) extends Feedback {
  feedbackType = IFeedback.Type.DOWNLOAD_FILE
  params.put("FileGuid", fileDocument.getId().toLong.toString)
  params.put("FileName", fileDocument.getValue(null, "Name"))
  params.put("ShowInBrowser", showInBrowser)
}
