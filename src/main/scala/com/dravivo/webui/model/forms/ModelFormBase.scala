/*
 * Shared base of pages and snippets: a name and an owned list of top-level widgets, both held as
 * model properties.
 */
package com.dravivo.webui.model.forms

import java.util.UUID

import com.dravivo.modelstorage.{ModelElement, ModelElementImpl, ModelProperty}

import com.dravivo.model.projects.ModelModule

/**
 * A page or snippet document of a module: its top-level widgets.
 */
abstract class ModelFormBase(id: UUID, container: ModelElement) extends ModelElementImpl(id, container) {
  @ModelProperty(name = "Name")
  protected var name: String = _
  @ModelProperty(name = "Widgets", elementType = classOf[ModelWidget])
  protected var widgets: java.util.List[ModelWidget] = new java.util.ArrayList

  def this(container: ModelElement) = this(null, container)

  def getName: String = name
  /**
   * Assumes the container is a ModelModule; any other container makes the cast throw a
   * ClassCastException.
   */
  def getModule: ModelModule = getContainer.asInstanceOf[ModelModule]
  /**
   * Prefixes the module name: module "Sales" with name "Orders" gives "Sales.Orders", and an unset
   * name gives "Sales.null".
   */
  def getQualifiedName: String = getModule.getName + "." + name
  /**
   * Callers get a read-only view, so changes to the widgets must go through the model property
   * rather than the returned list.
   */
  def getToplevelWidgets: java.util.List[ModelWidget] = java.util.Collections.unmodifiableList(widgets)
}
