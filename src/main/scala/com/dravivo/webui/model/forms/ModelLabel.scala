/*
 * A label widget that can be conditionally visible and carries one caption text, stored under the
 * Caption property and read through a getter.
 */
package com.dravivo.webui.model.forms

import java.util.UUID

import com.dravivo.model.texts.ModelText
import com.dravivo.modelstorage.{ModelElement, ModelProperty}

class ModelLabel(id: UUID, container: ModelElement) extends ModelConditionallyVisibleWidget(id, container) {

  def this(container: ModelElement) = this(null, container)

  @ModelProperty(name = "Caption") protected var caption: ModelText = _

  def getCaption: ModelText = { caption }

}
