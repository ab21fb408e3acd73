/*
 * Holds one name/value pair of strings as an immutable model element, which the companion factory
 * builds from model data.
 */
package com.dravivo.webui.model.forms

import java.util.UUID

import com.dravivo.modelstorage._

case class ModelNamedValue(id: UUID,
                           @ModelProperty(name = "Name") name: String,
                           @ModelProperty(name = "Value") value: String,
                           container: LazyContainer) extends ModelElement

object ModelNamedValue {
  /**
   * Reads the keys Name and Value, the same names the fields' ModelProperty annotations carry.
   */
  def apply(id: UUID, container: LazyContainer, data: ModelData): ModelNamedValue = {
    ModelNamedValue(
      id = id,
      name = data[String]("Name"),
      value = data[String]("Value"),
      container = container)
  }
}
