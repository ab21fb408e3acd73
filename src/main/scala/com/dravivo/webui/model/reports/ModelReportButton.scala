/*
 * Report button widget whose only model property is a caption text, read back through a plain
 * getter.
 */
package com.dravivo.webui.model.reports

import java.{util => ju}
import com.dravivo.model.texts.ModelText
import com.dravivo.modelstorage.{ModelElement, ModelProperty}
import com.dravivo.webui.model.forms.ModelWidget

class ModelReportButton(id: ju.UUID, container: ModelElement) extends ModelWidget(id, container) {
  @ModelProperty(name = "Caption")
  protected var caption: ModelText = _

  /**
   * Passes a null id along with the container.
   */
  def this(container: ModelElement) = {
    this(null, container)
  }

  def getCaption: ModelText =
    caption
}
