/*
 * Text widget model that adds two ModelText messages and a line count to the MaxLength it inherits
 * from ModelTextWidget. Each is a ModelProperty field with a getter.
 */
package com.dravivo.webui.model.forms

import java.util.UUID

import com.dravivo.modelstorage.{ModelElement,ModelProperty}
import com.dravivo.model.texts.ModelText

class ModelTextArea(id: UUID, container: ModelElement) extends ModelTextWidget(id, container) {
  def this(container: ModelElement) = this(null, container)

  @ModelProperty(name = "CounterMessage")
  protected var counterMessage: ModelText = _

  @ModelProperty(name = "TextTooLongMessage")
  protected var textTooLongMessage: ModelText = _

  /**
   * Int property, so it reads 0 if never assigned.
   */
  @ModelProperty(name = "NumberOfLines")
  protected var numberOfLines: Int = _

  def getCounterMessage: ModelText = counterMessage
  def getTextTooLongMessage: ModelText = textTooLongMessage
  def getNumberOfLines: Int = numberOfLines
}
