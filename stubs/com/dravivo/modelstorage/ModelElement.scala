// Stand-in for the host's model storage (com.dravivo.modelstorage): the base types of every model element.
// It serves both model styles of the program: main-style classes `(id, container: ModelElement)` that extend
// ModelElementImpl and carry @ModelProperty fields, and 002-style classes `(val id, val container: LazyContainer)`
// that extend ModelElement directly and are built by their companion `apply(id, container, data)`.
package com.dravivo.modelstorage

import java.util.UUID

trait ModelElement {
  def id: UUID
  def getId: UUID = id
}

/** The container that the 002-style classes (and ModelText) take; nothing reads it, so it holds nothing here. */
class LazyContainer

class ModelElementImpl(elementId: UUID, parent: ModelElement) extends ModelElement {
  def id: UUID = elementId
  def getContainer: ModelElement = parent
}

/** The property values of one element read from the model file, keyed by the model's property name. */
class ModelData(values: java.util.Map[String, AnyRef]) {
  def apply[T](key: String): T = values.get(key).asInstanceOf[T]
}
