// Stand-in for the host's model: how a widget or grid column formats its value.
package com.dravivo.model.forms

import java.util.UUID

import com.dravivo.modelstorage.{ModelElement, ModelElementImpl, ModelProperty}

class ModelFormattingInfo(id: UUID, container: ModelElement) extends ModelElementImpl(id, container) {
  @ModelProperty(name = "DecimalPrecision") protected var decimalPrecision: Int = 2
  @ModelProperty(name = "DateFormat") protected var dateFormat: ModelDateFormat = ModelDateFormat.DATE
  @ModelProperty(name = "CustomDateFormat") protected var customDateFormat: String = ""

  def getDecimalPrecision: Int = decimalPrecision
  def getDateFormat: ModelDateFormat = dateFormat
  def getCustomDateFormat: String = customDateFormat
}
