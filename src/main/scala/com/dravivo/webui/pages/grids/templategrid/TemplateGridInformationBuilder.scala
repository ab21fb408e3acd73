/*
 * Builds TemplateGridInformation for template grid widgets, taking the widget and its page name
 * from the AttributeWidgetWithPageName and passing the retrieval schema and virtual-attribute flag
 * through unchanged.
 */
package com.dravivo.webui.pages.grids.templategrid

import com.dravivo.core.component.ICore
import com.dravivo.systemwideinterfaces.connectionbus.requests.IRetrievalSchema
import com.dravivo.webui.model.forms.ModelTemplateGrid
import com.dravivo.webui.pages.{AttributePathCollector, AttributeWidgetWithPageName, PageInformationBuilder}

class TemplateGridInformationBuilder(attributePathCollector: AttributePathCollector, core: ICore)
    extends PageInformationBuilder(attributePathCollector, core) {

  /**
   * The schema is used as given, with no walk to a nested association schema.
   */
  override def buildPageInformation(schema: IRetrievalSchema,
                                    attributeWidgetWithPageName: AttributeWidgetWithPageName,
                                    hasVirtualAttribute: Boolean) = {
    // The cast throws ClassCastException unless the widget is a ModelTemplateGrid, so this builder
    // must only receive template grid widgets.
    val grid = attributeWidgetWithPageName.attributeWidget.asInstanceOf[ModelTemplateGrid]
    // The core comes from this builder's constructor, so every page it builds shares one ICore.
    new TemplateGridInformation(core, schema, attributeWidgetWithPageName.pageName, hasVirtualAttribute, grid)
  }
}
