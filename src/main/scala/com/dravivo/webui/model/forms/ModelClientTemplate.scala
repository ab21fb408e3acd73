package com.dravivo.webui.model.forms

import java.util
import java.util.UUID

import com.dravivo.modelstorage.{ModelElement, ModelElementImpl, ModelProperty}
import com.dravivo.util.paths.AttributePath

import scala.collection.JavaConverters._

class ModelClientTemplate(id: UUID, container: ModelElement) extends ModelElementImpl(id, container) {

  def this(container: ModelElement) = this(null, container)

  @ModelProperty(name = "Parameters", elementType =  classOf[ModelClientTemplateParameter])
  protected var parameters: util.List[ModelClientTemplateParameter] = new util.ArrayList

  /**
   * Read-only view, so callers cannot add or remove parameters, but it still reflects later
   * changes to the field.
   */
  def getParameters: util.List[ModelClientTemplateParameter] = util.Collections.unmodifiableList(parameters)

  /*
   * Note that the AttributePath that "parameters" contain are paths from the data container's perspective. This means
   * that all of them are missing the first step (the one that points to the data view / list view which contain the
   * dynamic text widget). To get to the full path we always need to combine these paths with the path to the enclosing
   * data view, which always needs to be submitted.
   */
  def getParameterPaths(pathToEnclosingDataView: String): Set[AttributePath] = {
    // The result is a Set, so paths equal under AttributePath's equality appear only once.
    getParameters.asScala.map(param => getAttributePath(pathToEnclosingDataView, param.getAttributePath)).toSet
  }

  private def getAttributePath(pathToEnclosingDataView: String, attributePath: String): AttributePath = {
    // A null path throws here, so root-level callers must pass an empty string instead.
    if (pathToEnclosingDataView.isEmpty()) {
      // Dynamic text is at root level. Widget context == domain context, so we can pass the attribute path as is.
      new AttributePath(attributePath)
    } else {
      // For example, "A/B" and "Name" give "A/B/Name".
      new AttributePath(pathToEnclosingDataView + "/" + attributePath)
    }
  }
}
