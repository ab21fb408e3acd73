/*
 * Builds the page information for data views. From the widget's cached attribute paths it keeps
 * only those whose meta object path is a reference path. It passes these, with the schema, page
 * name and virtual-attribute flag, to ViewInformation.
 */
package com.dravivo.webui.pages.dataview

import com.dravivo.core.component.ICore
import com.dravivo.systemwideinterfaces.connectionbus.requests.IRetrievalSchema
import com.dravivo.util.paths.AttributePath
import com.dravivo.webui.pages.{AttributePathCollector, AttributeWidgetWithPageName, PageInformation, PageInformationBuilder}

class ViewInformationBuilder(attributePathCollector: AttributePathCollector, core: ICore) extends PageInformationBuilder(attributePathCollector, core) {

  override def buildPageInformation(schema: IRetrievalSchema, attributeWidgetWithPageName: AttributeWidgetWithPageName, hasVirtualAttribute: Boolean): ViewInformation = {

    val referenceAttributePaths: Set[AttributePath] =
      (for {
        attributePath <- getCachedAttributePaths(attributeWidgetWithPageName.attributeWidget)
        // Paths that don't go through a reference are dropped, and converting to a Set removes
        // duplicate paths.
        if attributePath.getMetaObjectPath.isReferencePath
      } yield attributePath).toSet

    new ViewInformation(core, schema, hasVirtualAttribute, attributeWidgetWithPageName.pageName, referenceAttributePaths)
  }
}

/**
 * Passes its arguments on to PageInformation and adds only the reference paths as a public field.
 */
class ViewInformation (
                        core: ICore,
                        schema:IRetrievalSchema,
                        hasVirtualAttribute:Boolean,
                        pageName: String,
                        val referenceAttributePaths: Set[AttributePath]
                      ) extends PageInformation(core, schema, pageName, hasVirtualAttribute)
