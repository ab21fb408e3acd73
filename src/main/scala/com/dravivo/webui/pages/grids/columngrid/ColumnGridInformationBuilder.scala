/*
 * Creates the column grid information for a page widget, passing in the attribute paths that the
 * parent builder has cached for that grid. The widget must be a column grid.
 */
package com.dravivo.webui.pages.grids.columngrid

import com.dravivo.core.component.ICore
import com.dravivo.systemwideinterfaces.connectionbus.requests.IRetrievalSchema
import com.dravivo.webui.model.forms.ModelColumnGrid
import com.dravivo.webui.pages.{AttributePathCollector, AttributeWidgetWithPageName, PageInformationBuilder}

import scala.collection.JavaConverters._

class ColumnGridInformationBuilder(attributePathCollector: AttributePathCollector, core: ICore)
  extends PageInformationBuilder(attributePathCollector, core) {

  override def buildPageInformation(schema: IRetrievalSchema, attributeWidgetWithPageName: AttributeWidgetWithPageName,
                                    hasVirtualAttribute: Boolean): ColumnGridInformation = {
    // The cast throws ClassCastException if the widget is not a ModelColumnGrid.
    val grid = attributeWidgetWithPageName.attributeWidget.asInstanceOf[ModelColumnGrid]
    // The cached paths must follow the grid's column order, because ColumnGridInformation pairs
    // them with columns by index.
    new ColumnGridInformation(core, schema, getCachedAttributePaths(grid).asJava, attributeWidgetWithPageName.pageName, hasVirtualAttribute, grid)
  }
}
