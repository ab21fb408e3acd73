/*
 * Gathers, as a list, the attribute paths read by a page container and the widgets inside it.
 * getAttributePaths chooses the source by container type. Grid columns are joined to the grid's
 * entity, and search fields and reference selectors supply their own paths. Template grids, list
 * views and data views are walked recursively by collectAttributePaths. That walk unions each
 * widget's child paths, its attribute-based conditional settings and its own bindings (inputs,
 * dynamic link captions and addresses, image metadata, custom widget properties and called
 * snippets). Paths from the walk are prefixed through getAttributePath.
 */
package com.dravivo.webui.pages

import com.dravivo.core.component.ICore
import com.dravivo.modelstorage.ModelElement
import com.dravivo.util.paths.{AttributePath, MetaObjectPath}
import com.dravivo.webui.internal.WebUI
import com.dravivo.webui.model.customwidgets.{ModelCustomWidget, ModelWidgetValueTypeEnum}
import com.dravivo.webui.model.forms._

import scala.collection.JavaConverters._
import scala.collection.mutable

class AttributePathCollector(webUI: WebUI, core: ICore) {

  /**
    * Collects attribute paths of an attribute "container".
    */
  def getAttributePaths(attributePathContainer: ModelElement): List[AttributePath] = {
    // Grid columns yield a sequence, so duplicate column paths stay in the result; every other
    // case yields a set. Column paths start at the grid's entity.
    val attributePaths = attributePathContainer match {
      case w: ModelColumnGrid =>
        // For example, entity "Sales.Order" and column "Total" give the path "Sales.Order/Total".
        w.getColumns.asScala.map(column => new AttributePath(w.getEntity + "/" + column.getAttributePath))
      case w: ModelTemplateGrid =>
        // These walks start with an empty enclosing path, so getAttributePath leaves their paths
        // unprefixed.
        collectAttributePaths(w.getContents.getWidget, "")
      case w: ModelListView =>
        collectAttributePaths(w.getWidget, "")
      case w: ModelDataView =>
        collectAttributePaths(w.getWidget, "")
      case w: ModelReferenceSelector =>
        Set(new AttributePath(w.getAttributePath))
      case w: ModelSingleSearchField =>
        Set(new AttributePath(w.getAttributePath))
      case w: ModelRangeSearchField =>
        Set(new AttributePath(w.getLowerBound), new AttributePath(w.getUpperBound))
      case _ =>
        Set.empty[AttributePath]
    }
    // In the set cases, the list order follows set iteration rather than widget order.
    attributePaths.toList
  }

  private def collectAttributePaths(widget: ModelWidget, pathToEnclosingDataView: String): Set[AttributePath] = {

    // For example, path "Product/Photo" and attribute "FileID" give
    // "Product/Photo/System.Image.FileID", which is then prefixed by getAttributePath.
    def makeImagePath(path: String, attribute: String) = {
      getAttributePath(pathToEnclosingDataView, path + "/System.Image." + attribute)
    }

    // A null widget contributes nothing, and this ends the recursion at that branch.
    if (widget == null) {
      Set.empty
    }
    else {
      // This method is passed as the callback, so the traversal of children recurses back through
      // it with the same enclosing path.
      val childPaths = widget.collectChildPaths(collectAttributePaths, pathToEnclosingDataView)

      val attributesFromConditionalSettings = (widget match {
        case tableWidget: ModelTable =>
          Seq(tableWidget.getConditionalVisibilitySettings) ++
            tableWidget.getRows.asScala.map(row => row.getConditionalVisibilitySettings)
        case tabControl: ModelTabControl =>
          Seq(tabControl.getConditionalVisibilitySettings) ++
            tabControl.getTabPages.asScala.map(page => page.getConditionalVisibilitySettings)
        case conditionallyEditableWidget: ModelConditionallyEditableWidget =>
          Seq(conditionallyEditableWidget.getConditionalEditabilitySettings,
            conditionallyEditableWidget.getConditionalVisibilitySettings)
        case conditionallyVisibleWidget: ModelConditionallyVisibleWidget =>
          Seq(conditionallyVisibleWidget.getConditionalVisibilitySettings)
        case _ => Seq()
      }).collect {
        case conditionalEditabilitySettings: ModelConditionalEditabilitySettings
          if conditionalEditabilitySettings != null && !conditionalEditabilitySettings.getAttribute.isEmpty =>
          getAttributePath(pathToEnclosingDataView, conditionalEditabilitySettings.getAttribute)
      }.toSet

      val attributeSelfPath = widget match {
        case inputWidget: ModelInputWidget =>
          Set(getAttributePath(pathToEnclosingDataView, inputWidget.getAttributePath))
        case refSel: ModelReferenceSelector =>
          Set(getAttributePath(pathToEnclosingDataView, refSel.getAttributePath))
        case linkBtn: ModelLinkButton =>
          val mutableSet = mutable.HashSet[AttributePath]()
          // A caption or address adds a path only when it is dynamic.
          if (linkBtn.getNewCaption.getIsDynamic) {
            mutableSet += getAttributePath(pathToEnclosingDataView, linkBtn.getNewCaption.getAttribute)
          }
          if (linkBtn.getAddress.getIsDynamic) {
            mutableSet += getAttributePath(pathToEnclosingDataView, linkBtn.getAddress.getAttribute)
          }
          mutableSet.toSet

        case imageViewer: ModelImageViewer =>
          // An image viewer always needs three System.Image attributes of its source entity.
          val imagePath = imageViewer.getImageViewerSource.getEntityPath
          Set(makeImagePath(imagePath, "HasContents"),
            makeImagePath(imagePath, "FileID"),
            makeImagePath(imagePath, "changedDate"))

        case snippetCallWidget: ModelSnippetCallWidget =>
          // The cast throws ClassCastException if the called form's page is not a ModelSnippet.
          // The snippet's widgets keep the caller's enclosing path.
          val snippet = webUI.getPage(snippetCallWidget.getFormCall.getForm).asInstanceOf[ModelSnippet]
          val snippetPaths = snippet.getToplevelWidgets.asScala.flatMap(topLevelWidget => collectAttributePaths(topLevelWidget, pathToEnclosingDataView))
          Set(snippetPaths.toList: _*)

        case customWidget: ModelCustomWidget =>
          val mutableSet = mutable.HashSet[AttributePath]()
          customWidget.getObject.getProperties.asScala.foreach(property => {
            val propType = property.getTypePointer
            val value = property.getValue
            // 1. Attribute(s)
            if (propType.getValueType.getType == ModelWidgetValueTypeEnum.ATTRIBUTE
              && !value.getAttributePath.isEmpty
              && value.getTypePointer.getEntityProperty.isEmpty
            ) {
              // A property adds a path only when its value is an attribute type with a non-empty
              // path and an empty entity property.
              mutableSet += getAttributePath(pathToEnclosingDataView, value.getAttributePath)
            }
            // 2. Image(s)
            if (propType.getValueType.getType == ModelWidgetValueTypeEnum.ENTITY
              && !value.getEntityPath.isEmpty
              && value.getTypePointer.getEntityProperty.isEmpty) {
              val metaObjectPath = new MetaObjectPath(value.getEntityPath)
              // Only entity paths whose final meta object passes isSubClassOf against
              // "System.Image" add the HasContents image path.
              if (core.isSubClassOf("System.Image", metaObjectPath.getEndMetaObjectName)) {
                mutableSet += makeImagePath(value.getEntityPath, "HasContents")
              }
            }
          })
          mutableSet.toSet

        case _ => Set.empty[AttributePath]
      }

      // Set union, so a path found by several sources appears once.
      childPaths ++ attributesFromConditionalSettings ++ attributeSelfPath
    }
  }

  /**
   * For example, ("Order", "Customer/Name") gives "Order/Customer/Name", and ("", "Name") gives
   * "Name".
   */
  private def getAttributePath(pathToEnclosingDataView: String, attributePath: String): AttributePath = {
    if (pathToEnclosingDataView.isEmpty) {
      new AttributePath(attributePath)
    }
    else {
      new AttributePath(pathToEnclosingDataView + "/" + attributePath)
    }
  }
}
