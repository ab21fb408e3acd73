package com.dravivo.webui.model.forms

import java.util.UUID

import com.dravivo.modelstorage.{ModelElement, ModelElementImpl, ModelProperty}

import com.dravivo.util.paths.AttributePath

/**
 * Base of every widget: its children for the walks over the widget tree, and the attribute paths of the
 * children, collected with the given function under the enclosing data view path.
 */
abstract class ModelWidget(id: UUID, container: ModelElement) extends ModelElementImpl(id, container) {
  @ModelProperty(name = "Name")
  protected var name: String = _

  def this(container: ModelElement) = this(null, container)

  def getName: String = name

  def getChildWidgets: List[ModelWidget] = List.empty

  def collectChildPaths(collectPaths: (ModelWidget, String) => Set[AttributePath], pathToEnclosingDataView: String): Set[AttributePath] =
    getChildWidgets.flatMap(collectPaths(_, pathToEnclosingDataView)).toSet
}
