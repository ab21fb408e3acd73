/*
 * Drop-down button entry that holds a caption text, the action to run and an image string, each an
 * annotated property returned unchanged by its getter.
 */
package com.dravivo.webui.model.forms

import java.{util => ju}

import com.dravivo.model.texts.ModelText
import com.dravivo.modelstorage.{ModelElementImpl, ModelProperty, ModelElement => Element}

class ModelDropDownButtonItem(id: ju.UUID, container: Element) extends ModelElementImpl(id, container) {
  def this(container: Element) = this(null, container)

  @ModelProperty(name = "Caption") protected var caption: ModelText = null
  @ModelProperty(name = "Action") protected var action: ModelActionBase = null
  /**
   * The image is kept as a plain string and stays null when unset.
   */
  @ModelProperty(name = "Image") protected var image: String = null

  def getCaption: ModelText = caption

  def getAction: ModelActionBase = action

  def getImage: String = image

}
