/*
 * Turns a list-view widget into page information for it. The schema, the virtual-attribute flag
 * and the page name pass through unchanged. The list view's page size becomes the page's amount.
 */
package com.dravivo.webui.pages.listview

import com.dravivo.core.component.ICore
import com.dravivo.systemwideinterfaces.connectionbus.requests.IRetrievalSchema
import com.dravivo.webui.model.forms.ModelListView
import com.dravivo.webui.pages.{AttributePathCollector, AttributeWidgetWithPageName, PageInformationBuilder}

class ListViewInformationBuilder(attributePathCollector: AttributePathCollector, core: ICore)
    extends PageInformationBuilder(attributePathCollector, core) {

  override def buildPageInformation(schema: IRetrievalSchema,
                                    attributeWidgetWithPageName: AttributeWidgetWithPageName,
                                    hasVirtualAttribute: Boolean) = {
    // The cast throws ClassCastException for any widget that is not a ModelListView, so this
    // builder must only receive list-view widgets.
    val listView = attributeWidgetWithPageName.attributeWidget.asInstanceOf[ModelListView]
    new ListViewInformation(core, schema, hasVirtualAttribute, listView.getPageSize, attributeWidgetWithPageName.pageName)
  }
}
