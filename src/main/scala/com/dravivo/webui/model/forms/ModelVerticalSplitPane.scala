/*
 * Vertical ModelSplitPane adding only a container-only constructor that passes a null id.
 */
package com.dravivo.webui.model.forms

import java.{util => ju}
import com.dravivo.modelstorage.ModelElement

class ModelVerticalSplitPane(id: ju.UUID, container: ModelElement) extends ModelSplitPane(id, container) {
  def this(container: ModelElement) = {
    this(null, container)
  }
}
