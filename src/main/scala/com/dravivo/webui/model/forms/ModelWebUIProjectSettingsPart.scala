/*
 * Project settings part that adds a Theme string property, read through getTheme, which returns
 * null until it is set.
 */
package com.dravivo.webui.model.forms

import com.dravivo.model.settings.ModelProjectSettingsPart
import com.dravivo.modelstorage.{ModelElement, ModelProperty}
import java.util.UUID

class ModelWebUIProjectSettingsPart(id: UUID, container: ModelElement) extends ModelProjectSettingsPart(id, container) {

  @ModelProperty(name="Theme")
  protected var theme: String = _

  def getTheme: String = theme
  def this(container: ModelElement) {
    this(null, container);
  }
}
