/*
 * Holds one named, typed parameter used in a retrieval query's Parameters list. The companion
 * apply fills it from the Name and Type keys of model data, and it offers both Scala and
 * Java-style accessors.
 */
package com.dravivo.webui.model.forms

import java.util.UUID

import com.dravivo.modelstorage.LazyContainer
import com.dravivo.modelstorage.ModelData
import com.dravivo.modelstorage.ModelElement
import com.dravivo.modelstorage.ModelProperty

class ModelRetrievalQueryParameter(val id: UUID, val container: LazyContainer) extends ModelElement {

  @ModelProperty(name = "Name")
  protected var _name: String = _

  @ModelProperty(name = "Type")
  protected var _type: String = _

  def name: String = _name

  /**
   * Backticks are required because type is a reserved word in Scala; getType gives Java callers an
   * ordinary name.
   */
  def `type`: String = _type

  def getName: String = name

  def getType: String = `type`

}

object ModelRetrievalQueryParameter {
  /**
   * Constructs with id and container first, then sets both strings, which stay null until this
   * step.
   */
  def apply(id: UUID, container: LazyContainer, data: ModelData): ModelRetrievalQueryParameter = {
    val modelRetrievalQueryParameter = new ModelRetrievalQueryParameter(id, container)
    modelRetrievalQueryParameter._name = data[String]("Name")
    modelRetrievalQueryParameter._type = data[String]("Type")
    modelRetrievalQueryParameter
  }

}
