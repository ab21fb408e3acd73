/*
 * Holds a page's name and its retrieval schema, choosing once at construction between the given
 * schema and a virtual-attribute-compliant version of it.
 */
package com.dravivo.webui.pages

import com.dravivo.core.component.ICore
import com.dravivo.systemwideinterfaces.connectionbus.requests.IRetrievalSchema

class PageInformation(core: ICore, val generationSchema: IRetrievalSchema, val pageName: String, val hasVirtualAttribute: Boolean) {

  private val retrievalSchema = if (hasVirtualAttribute) {
    SchemaHelper.createVirtualAttributeCompliantSchema(core, generationSchema)
  } else {
    generationSchema
  }

  def getRetrievalSchema: IRetrievalSchema = {
    // Each call makes a new schema from core and copies the stored one into it, so each caller
    // gets a distinct object.
    val freshSchema = core.createRetrievalSchema()
    freshSchema.copyFrom(retrievalSchema)
    freshSchema
  }
}
