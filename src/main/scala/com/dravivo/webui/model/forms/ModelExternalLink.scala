/*
 * Extends the trigger model with one stored URL string, read back unchanged.
 */
package com.dravivo.webui.model.forms

import java.{util => ju}

import com.dravivo.modelstorage.{ModelProperty, ModelElement => Element}

class ModelExternalLink(id: ju.UUID, container: Element) extends ModelTrigger(id, container) {
  /**
   * Passes a null id when only the container is given.
   */
  def this(container: Element) = this(null, container)

  /**
   * Stored as a plain string, null until populated.
   */
  @ModelProperty(name = "Url") protected var url: String = null

  def getUrl: String = url

}
