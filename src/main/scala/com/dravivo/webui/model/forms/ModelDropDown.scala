/*
 * Drop-down input widget, adding only a constructor that takes a container and passes a null id.
 */
package com.dravivo.webui.model.forms

import java.{util => ju}

import com.dravivo.modelstorage.{ModelElement => Element}

class ModelDropDown(id: ju.UUID, container: Element) extends ModelInputWidget(id, container) {
  def this(container: Element) = this(null, container)
}
