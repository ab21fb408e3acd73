/*
 * Builds the page information for every attribute widget and keys each result by the widget's id.
 * A single path collector is created per call and shared by all the builders, so every widget
 * handled in one generate call uses the same collector. Each widget goes to a builder chosen by
 * its model type.
 */
package com.dravivo.webui.pages

import java.util.UUID

import com.dravivo.core.component.ICore
import com.dravivo.webui.WebUIException
import com.dravivo.webui.internal.WebUI
import com.dravivo.webui.model.forms._
import com.dravivo.webui.pages.dataview.ViewInformationBuilder
import com.dravivo.webui.pages.grids.columngrid.ColumnGridInformationBuilder
import com.dravivo.webui.pages.grids.templategrid.TemplateGridInformationBuilder
import com.dravivo.webui.pages.listview.ListViewInformationBuilder
import com.dravivo.webui.pages.reference.ReferenceInformationBuilder

import scala.collection.mutable

object PageInformationMapGenerator {

  /**
   * Only the map's values are read, and the result keys come from each widget's getId. An empty
   * input gives an empty map. If two widgets report the same id, toMap keeps whichever pair comes
   * last in iteration order.
   */
  def generate(webUI: WebUI, core: ICore, attributeWidgets: mutable.Map[UUID, AttributeWidgetWithPageName]): Map[UUID, PageInformation] = {
    val attributePathCollector = new AttributePathCollector(webUI, core)
    val viewInformationBuilder = new ViewInformationBuilder(attributePathCollector, core)
    val listViewInformationBuilder = new ListViewInformationBuilder(attributePathCollector, core)
    val columnGridInformationBuilder = new ColumnGridInformationBuilder(attributePathCollector, core)
    val referenceInformationBuilder = new ReferenceInformationBuilder(attributePathCollector, core)
    val templateGridInformationBuilder = new TemplateGridInformationBuilder(attributePathCollector, core)
    attributeWidgets.values.map(attributeWidget => {
        attributeWidget.attributeWidget match {
          case _: ModelDataView => attributeWidget.attributeWidget.getId -> viewInformationBuilder.buildPageInformation(attributeWidget)
          case _: ModelListView => attributeWidget.attributeWidget.getId -> listViewInformationBuilder.buildPageInformation(attributeWidget)
          case _: ModelColumnGrid =>
            attributeWidget.attributeWidget.getId -> columnGridInformationBuilder.buildPageInformation(attributeWidget)
          case _: ModelTemplateGrid =>
            attributeWidget.attributeWidget.getId -> templateGridInformationBuilder.buildPageInformation(attributeWidget)
          // Reference selectors, single search fields and range search fields all go to the same
          // reference builder.
          case _: ModelReferenceSelector =>
            attributeWidget.attributeWidget.getId -> referenceInformationBuilder.buildPageInformation(attributeWidget)
          case _: ModelSingleSearchField =>
            attributeWidget.attributeWidget.getId -> referenceInformationBuilder.buildPageInformation(attributeWidget)
          case _: ModelRangeSearchField =>
            attributeWidget.attributeWidget.getId -> referenceInformationBuilder.buildPageInformation(attributeWidget)
          // Any other widget type stops the whole generation, and no partial map is returned.
          case _ =>
            throw new WebUIException("Unknown attribute path container '" + attributeWidget.attributeWidget.getClass.getName + "'")

        }
    }).toMap
  }
}
