/*
 * Memoizes retrieval and generation schemas per model retrieval query, so each is built only once
 * per key. Retrieval schemas are keyed by query id plus object type and handed out as fresh
 * copies. Generation schemas are keyed by query id alone and returned as the cached instance
 * itself.
 */
package com.dravivo.webui.schemas

import com.dravivo.basis.component.InternalCore
import com.dravivo.basis.connectionbus.requests.RetrievalSchema
import com.dravivo.webui.model.forms.ModelRetrievalQuery

import java.util.UUID
import scala.collection.concurrent.TrieMap

object SchemaCache {
  
  private val retrievalCache: TrieMap[(UUID, String), RetrievalSchema] = TrieMap.empty
  private val generationCache: TrieMap[UUID, GenerationSchema] = TrieMap.empty
  
  def getRetrievalSchema(modelRetrievalQuery: ModelRetrievalQuery, objectType: String, core: InternalCore): RetrievalSchema = {
    val cachedSchema = getCachedRetrievalSchema(modelRetrievalQuery, objectType, core)
    
    // A new schema from the core is filled from the cached one, so callers never hold the shared
    // cached instance.
    val result = core.createRetrievalSchema
    result.copyFrom(cachedSchema)
    result
  }
  
  def getGenerationSchema(modelRetrievalQuery: ModelRetrievalQuery): GenerationSchema = getCachedGenerationSchema(modelRetrievalQuery)
  
  private def getCachedRetrievalSchema(modelRetrievalQuery: ModelRetrievalQuery, objectType: String, core: InternalCore): RetrievalSchema = {
    // An empty used-attribute set selects the full-object schema; the partial builder ignores
    // objectType, yet objectType still splits the key.
    retrievalCache.getOrElseUpdate((modelRetrievalQuery.id, objectType),
      if (modelRetrievalQuery.getUsedAttributes.isEmpty) 
        FullObjectSchema.createRetrievalSchema(modelRetrievalQuery, objectType, core)
      else 
        PartialObjectSchema.createRetrievalSchema(modelRetrievalQuery, core)
    )
  }
  
  private def getCachedGenerationSchema(modelRetrievalQuery: ModelRetrievalQuery): GenerationSchema = {
    generationCache.getOrElseUpdate(modelRetrievalQuery.id, PartialObjectSchema.createGenerationSchema(modelRetrievalQuery))
  }
}
