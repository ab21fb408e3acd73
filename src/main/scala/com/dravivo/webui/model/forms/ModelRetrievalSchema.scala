/*
 * Holds an entity name, a widget name and lists of used attribute and association names, each
 * field tagged with a ModelProperty name; getters expose them, the lists only through read-only
 * views.
 */
package com.dravivo.webui.model.forms;

import com.dravivo.modelstorage.{ModelElement, ModelElementImpl, ModelProperty}
import java.util
import java.util.UUID

class ModelRetrievalSchema(id: UUID, container: ModelElement) extends ModelElementImpl(id, container) {
  @ModelProperty(name="UsedAttributes", elementType=classOf[String])
  protected var usedAttributes: util.List[String] = new util.ArrayList[String]

  /**
   * Starts as null until set, so getEntity may return null; the same holds for widgetName.
   */
  @ModelProperty(name="Entity")
  protected var entity: String = _

  @ModelProperty(name="WidgetName")
  protected var widgetName: String = _

  @ModelProperty(name="UsedAssociations", elementType=classOf[String])
  protected var usedAssociations: util.List[String] = new util.ArrayList[String]

  /**
   * The list starts empty rather than null, and callers get a read-only wrapper, so they cannot
   * add attributes through it.
   */
  def getUsedAttributes: util.List[String] = util.Collections.unmodifiableList(usedAttributes)
  def getEntity: String = entity
  def getWidgetName: String = widgetName
  def getUsedAssociations: util.List[String] = util.Collections.unmodifiableList(usedAssociations)

  /**
   * Passes a null id to the primary constructor.
   */
  def this(container: ModelElement) {
    this(null, container);
  }
}
