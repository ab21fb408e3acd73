/*
 * Builds retrieval schemas for a model data-view schema and an object type, memoized per (schema
 * id, object type) in a shared concurrent cache. On a miss, the cache entry is built as a
 * top-level schema plus an endpoint schema for each used association path that starts on the
 * object type. getRetrievalSchema does not hand out the cached schema itself; it returns a new
 * schema from core, filled by copyFrom.
 */
package com.dravivo.webui.schemas

import java.util.UUID

import com.dravivo.basis.component.InternalCore
import com.dravivo.basis.connectionbus.requests.RetrievalSchema
import com.dravivo.systemwideinterfaces.core.meta.IMetaAssociation
import com.dravivo.util.paths.MetaObjectPath
import com.dravivo.webui.model.forms.ModelRetrievalSchema

import scala.collection.JavaConverters._
import scala.collection.concurrent.TrieMap

class DataViewSchema(modelSchema: ModelRetrievalSchema, core: InternalCore) {
  def getRetrievalSchema(objectType: String): RetrievalSchema = {
    val cachedSchema = DataViewSchema.getCached(modelSchema, objectType, core)
    val result = core.createRetrievalSchema()
    result.copyFrom(cachedSchema)
    result
  }
  val id: UUID = modelSchema.getId
  val widgetId: String = modelSchema.getWidgetName
  /**
   * True when the model schema lists no used association paths.
   */
  val isEmpty: Boolean = modelSchema.getUsedAssociations.isEmpty
}

private object DataViewSchema {

  /**
   * Gathers the associations declared on the type from both the parent and the child side.
   */
  private def getDeclaredAssociations(objectType: String, core: InternalCore): Iterable[IMetaAssociation] = {
    val metaObject = core.getMetaObject(objectType)

    metaObject.getDeclaredMetaAssociationsParent.asScala ++ metaObject.getDeclaredMetaAssociationsChild.asScala
  }

  // Keyed by model schema id and object type
  private val cache: TrieMap[(UUID, String), RetrievalSchema] = new TrieMap()

  def getCached(modelSchema: ModelRetrievalSchema, objectType: String, core: InternalCore): RetrievalSchema = cache.getOrElseUpdate((modelSchema.getId, objectType), {
    val declaredAssociations =
      getDeclaredAssociations(objectType, core)
        .map(x => x.getName)
        .toSet

    val topLevelSchema = SchemaHelpers.createTopLevelSchema(objectType, partialObject = false, core)

    for (metaObjectPathStr <- modelSchema.getUsedAssociations.asScala) {
      val metaObjectPath = new MetaObjectPath(metaObjectPathStr)
      val firstAssociation = metaObjectPath.getSteps.get(0).getAssociationName

      // Paths that start with an association not declared on this type are skipped and add nothing
      // to the schema.
      if (declaredAssociations.contains(firstAssociation)) {
        SchemaHelpers.createEndPointSchema(topLevelSchema, metaObjectPath, partialObject = false, core)
      }
    }

    topLevelSchema
  })
}
