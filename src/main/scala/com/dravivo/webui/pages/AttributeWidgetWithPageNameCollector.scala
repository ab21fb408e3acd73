/*
 * Walks each page's widget tree depth-first and fills one map, keyed by widget id, that pairs each
 * registered widget with its page's qualified name. Data views, list views, grids and dropdown
 * reference selectors are registered. Search fields on a grid's search bar are registered only
 * when their attribute path goes through a reference. Custom widgets are not registered; their
 * widget id is handed to the WebUI as a module instead, and their children are still visited.
 */
package com.dravivo.webui.pages

import com.dravivo.util.paths.AttributePath
import com.dravivo.webui.internal.WebUI
import com.dravivo.webui.model.customwidgets.ModelCustomWidget
import com.dravivo.webui.model.forms._

import java.util.UUID
import scala.collection.JavaConverters._
import scala.collection.mutable

class AttributeWidgetWithPageNameCollector(webUI: WebUI) {
  /**
   * One map is shared across all pages and returned. An empty page collection yields an empty map,
   * and a widget id met twice keeps the entry added last.
   */
  def collect(pages: scala.collection.Iterable[ModelFormBase]): mutable.Map[UUID, AttributeWidgetWithPageName] = {
    val attributeWidgetsWithPageName = mutable.Map.empty[UUID, AttributeWidgetWithPageName]
    pages.foreach { page =>
      collect(attributeWidgetsWithPageName, page, page.getModule.getName)
    }
    attributeWidgetsWithPageName
  }

  private def collect(attributeWidgetsWithPageName: mutable.Map[UUID, AttributeWidgetWithPageName], page: ModelFormBase, moduleName: String): Unit = {
    // Only top-level widgets are taken here; deeper widgets are reached by the recursion in the
    // widget overload.
    page.getToplevelWidgets.asScala.foreach { widget =>
      collect(attributeWidgetsWithPageName, widget, moduleName, page)
    }
  }

  private def collect(attributeWidgetsWithPageName: mutable.Map[UUID, AttributeWidgetWithPageName], modelWidget: ModelWidget, moduleName: String, page: ModelFormBase): Unit = {
    // Registers the search fields of a grid whose attribute path goes through a reference
    def handleSearchFields(qualifiedPageName: String, modelDataSource: ModelDataSource): Unit = {
      modelDataSource match {
        case source: ModelGridBaseSource =>
          val searchBar: ModelSearchBar = source.getSearchBar
          // A grid source may have no search bar, in which case no search fields are registered.
          if (searchBar != null) {
            searchBar.getNewButtons.asScala.foreach {
              case singleSearchField: ModelSingleSearchField =>
                // A plain attribute on the grid's own meta object is skipped; only a path that
                // crosses a reference adds the field.
                if (new AttributePath(singleSearchField.getAttributePath).getMetaObjectPath.isReferencePath) {
                  attributeWidgetsWithPageName += singleSearchField.getId -> new AttributeWidgetWithPageName(singleSearchField, qualifiedPageName)
                }
              case rangeSearchField: ModelRangeSearchField =>
                // Either bound crossing a reference registers the field, and both bounds use the
                // same id, so a range field gives at most one entry.
                if (new AttributePath(rangeSearchField.getLowerBound).getMetaObjectPath.isReferencePath) {
                  attributeWidgetsWithPageName += rangeSearchField.getId -> new AttributeWidgetWithPageName(rangeSearchField, qualifiedPageName)
                }
                if (new AttributePath(rangeSearchField.getUpperBound).getMetaObjectPath.isReferencePath) {
                  attributeWidgetsWithPageName += rangeSearchField.getId -> new AttributeWidgetWithPageName(rangeSearchField, qualifiedPageName)
                }
              case _ =>
            }
          }
        case _ =>
      }
    }

    val qualifiedPageName: String = page.getQualifiedName
    // Children are visited before the widget itself is matched, so a nested widget's entry is
    // added before its parent's.
    modelWidget.getChildWidgets.foreach { widget =>
      collect(attributeWidgetsWithPageName, widget, moduleName, page)
    }

    modelWidget match {
      case view: ModelDataView =>
        attributeWidgetsWithPageName += view.getId -> new AttributeWidgetWithPageName(view, qualifiedPageName)
      case view: ModelListView =>
        attributeWidgetsWithPageName += view.getId -> new AttributeWidgetWithPageName(view, qualifiedPageName)
      case grid: ModelGrid =>
        attributeWidgetsWithPageName += grid.getId -> new AttributeWidgetWithPageName(grid, qualifiedPageName)
        handleSearchFields(qualifiedPageName, grid.getDataSource)
      case selector: ModelReferenceSelector =>
        // Reference selectors in any render mode other than dropdown are ignored.
        if (selector.getRenderMode == ModelReferenceSelectorRenderModeType.DROPDOWN) {
          attributeWidgetsWithPageName += selector.getId -> new AttributeWidgetWithPageName(selector, qualifiedPageName)
        }
      case customWidget: ModelCustomWidget =>
        webUI.addWidgetModule(customWidget.getType.getWidgetId)
      case _ =>
    }
  }
}
