/*
 * A client action that adds a string marked as the Page model property, readable through getPage.
 */
package com.dravivo.nativeui.model.nativepages

import java.util.UUID

import com.dravivo.modelstorage.{ModelElement, ModelProperty}
import com.dravivo.webui.model.forms.ModelClientAction

class ModelNativePageClientAction(id: UUID, container: ModelElement) extends ModelClientAction(id, container) {
  @ModelProperty(name = "Page")
  protected var page: String = _

  def getPage: String = this.page
}
