/*
 * Builds page information for a reference attribute. It first walks the retrieval schema down to
 * its innermost level, following the single association at each level. That innermost schema
 * becomes the page's schema. For a search-field widget, the schema is also marked distinct.
 */
package com.dravivo.webui.pages.reference

import com.dravivo.core.component.ICore
import com.dravivo.systemwideinterfaces.DravivoRuntimeException
import com.dravivo.systemwideinterfaces.connectionbus.requests.IRetrievalSchema
import com.dravivo.webui.model.forms.ModelSearchField
import com.dravivo.webui.pages.{AttributePathCollector, AttributeWidgetWithPageName, PageInformation, PageInformationBuilder}

class ReferenceInformationBuilder(attributePathCollector: AttributePathCollector, core: ICore)
    extends PageInformationBuilder(attributePathCollector, core) {

  override def buildPageInformation(retrievalSchema: IRetrievalSchema,
                                    attributeWidgetWithPageName: AttributeWidgetWithPageName,
                                    hasVirtualAttribute: Boolean): PageInformation = {
    // The widget id is used only to name the widget in the error thrown for an ambiguous schema.
    val schema: IRetrievalSchema = getNestedSchema(retrievalSchema, attributeWidgetWithPageName.attributeWidget.getId.toString)
    if (attributeWidgetWithPageName.attributeWidget.isInstanceOf[ModelSearchField]) {
      schema.setDistinct(true)
    }
    return new PageInformation(core, schema, attributeWidgetWithPageName.pageName, hasVirtualAttribute)
  }

  /**
   * Recursive descent. If schema A has one association leading to B, and B has none, the result is
   * B. A schema with no associations is returned as it is.
   */
  private def getNestedSchema(schema: IRetrievalSchema, widgetIdString: String): IRetrievalSchema = {
    val associationSchemas = schema.getMetaAssociationSchemas
    associationSchemas.size match {
      case 0 => schema
      case 1 =>
        getNestedSchema(associationSchemas.get(0).getRetrievalSchema, widgetIdString)
      // Two or more associations at any level leave no single path to follow, so the whole build
      // fails.
      case _ => throw new DravivoRuntimeException(s"Invalid schema for reference attribute path container with id '$widgetIdString'")
    }
  }
}
