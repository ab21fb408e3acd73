package com.dravivo.webui.model.reports

import com.dravivo.modelstorage.ModelElement

/**
 * Base of the widgets built through their companion apply (reports and report parameters): every one has a name.
 */
trait ModelWidget extends ModelElement {
  def name: String

  def getName: String = name
}
