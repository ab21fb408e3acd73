/*
 * Builds core retrieval schemas for an entity and for paths through its associations.
 * createEndPointSchema walks a path from a root schema, reusing a matching child association
 * schema or creating and attaching a new one, so it adds to the root it is given.
 */
package com.dravivo.webui.schemas

import com.dravivo.basis.component.InternalCore
import com.dravivo.basis.connectionbus.requests.{MetaAssociationSchema, RetrievalSchema}
import com.dravivo.util.paths.{MetaObjectPath, MetaObjectPathStep}

import scala.jdk.CollectionConverters._

private object SchemaHelpers {

  def createTopLevelSchema(entity: String, partialObject: Boolean, core: InternalCore): RetrievalSchema = {
    val schema = core.createRetrievalSchema()
    schema.setMetaObjectName(entity)
    // Partial-object schemas get association depth -1; full ones get 0.
    schema.setAssociationDepth(if (partialObject) - 1 else 0)
    schema
  }

  /**
   * Example: on an empty root, steps A then B attach A under the root and B under A, returning B;
   * repeating that path reuses both.
   */
  def createEndPointSchema(topLevelSchema: RetrievalSchema, metaObjectPath: MetaObjectPath, partialObject: Boolean, core: InternalCore): RetrievalSchema = {
    metaObjectPath.getSteps.asScala.foldLeft(topLevelSchema) {
      (parentSchema, step) => parentSchema.getMetaAssociationSchemas.asScala
        .find(associationSchema => matches(associationSchema, step))
        .map(_.getRetrievalSchema)
        .getOrElse(createAssociationSchema(step, parentSchema, partialObject, core))
    }
  }

  private def matches(associationSchema: MetaAssociationSchema, step: MetaObjectPathStep): Boolean = {
    // Both names must match, so the same association name with a different target entity gets its
    // own child schema.
    associationSchema.getMetaAssociationName.equals(step.getAssociationName) &&
      associationSchema.getRetrievalSchema.getMetaObjectName.equals(step.getMetaObjectName)
  }

  private def createAssociationSchema(step: MetaObjectPathStep, parentSchema: RetrievalSchema, partialObject: Boolean, core: InternalCore): RetrievalSchema = {
    val associationSchema = createTopLevelSchema(step.getMetaObjectName, partialObject, core)
    // Attached before returning, so later steps and calls find it through matches.
    parentSchema.addMetaAssociationSchema(core.createMetaAssociationSchema(step.getAssociationName, associationSchema))
    associationSchema
  }
}
