package com.dravivo.webui.pages

import java.util.UUID

import com.dravivo.core.ICore
import com.dravivo.systemwideinterfaces.connectionbus.requests.IRetrievalSchema
import com.dravivo.util.paths.AttributePath

/**
 *
 * @param retrievalSchema The schema to be used when data for widgets needs to be retrieved
 * @param generationSchema The schema to be used when code for the widget needs to be generated
 * @param referenceAttributePaths The attributes that are reference attributes with their full paths in the schema
 * @param hasVirtualAttribute (generationSchema only) whether the generation schema contains one ore more reference
 *                            set attributes.
 */
class WidgetSchema(
    val id: UUID,
    val generationSchema: IRetrievalSchema,
    val hasVirtualAttribute: Boolean,
    val referenceAttributePaths: Set[AttributePath],
    retrievalSchema: IRetrievalSchema,
    core: ICore) {

  /**
   *
   * @return a copy of the schema to be used for retrieval.
   */
  def getRetrievalSchema: IRetrievalSchema = {
    // A new schema is created on every call and filled from the stored one, so callers get their
    // own top-level instance and the constructor's retrievalSchema is never handed out directly.
    val freshSchema: IRetrievalSchema = core.createRetrievalSchema
    freshSchema.copyFrom(retrievalSchema)
    freshSchema
  }
}
