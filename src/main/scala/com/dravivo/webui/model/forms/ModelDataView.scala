/*
 * Data view widget that wraps one child widget and a control bar, together with save-close, edit
 * and display flags. When it is bound through an association source, it extends the enclosing data
 * view path before handing path collection to the superclass.
 */
package com.dravivo.webui.model.forms

import java.util.UUID

import com.dravivo.modelstorage.{ModelElement, ModelProperty}
import com.dravivo.util.paths.{AttributePath, MetaObjectPath}

class ModelDataView(id: UUID, container: ModelElement) extends ModelEntityWidget(id, container) {
  @ModelProperty(name = "ControlBar")
  protected var controlBar: ModelDataViewControlBar = _
  @ModelProperty(name = "Widget")
  protected var widget: ModelWidget = _
  @ModelProperty(name = "CloseOnSaveOrCancel")
  protected var closeOnSaveOrCancel: Boolean = _
  @ModelProperty(name = "Editable")
  protected var editable: Boolean = _
  @ModelProperty(name = "ShowControlBar")
  protected var showControlBar: Boolean = _

  def this(container: ModelElement) = {
    this(null, container)
  }

  def getControlBar: ModelDataViewControlBar = {
    controlBar
  }

  def getWidget: ModelWidget = {
    widget
  }

  def getCloseOnSaveOrCancel: Boolean = {
    closeOnSaveOrCancel
  }

  def getEditable: Boolean = {
    editable
  }

  def getShowControlBar: Boolean = {
    showControlBar
  }

  /**
   * Returns an empty list when no widget is set and a one-element list otherwise, so callers never
   * see a null entry.
   */
  override def getChildWidgets: List[ModelWidget] = {
    if(widget == null) {
      List.empty
    } else {
      List(widget)
    }
  }

   override def collectChildPaths(collectPaths: (ModelWidget, String) => Set[AttributePath], pathToEnclosingDataView: String):Set[AttributePath] = {

      // Any other data source yields no paths; this includes null, because a type pattern never
      // matches null.
      getDataSource match {
        case dataSource: ModelAssociationSource =>
          val path = new MetaObjectPath(dataSource.getEntityPath)
          if (path.isReferencePath) {
            // Child paths are resolved relative to the entity the association starts from
            val refPath = path.getAllButEndMetaObjectName
            // A slash is added only when an enclosing path exists. For example, "" with "Order"
            // gives "Order", and "Customer" with "Order" gives "Customer/Order".
            val updatedPath = pathToEnclosingDataView + (if(pathToEnclosingDataView.isEmpty) refPath else "/" + refPath)
            super.collectChildPaths(collectPaths, updatedPath)
          } else {
            Set.empty
          }

        case _ => Set.empty
      }

  }
}
