/*
 * Builds one WidgetSchema per model schema, keyed by the model's id, by growing a tree of
 * retrieval schemas under a top-level schema for the model's entity. Each used attribute path
 * walks down that tree one step at a time, reusing a child schema when both association name and
 * entity match and creating one otherwise, then adds the attribute name to the last schema
 * reached. Paths whose object path is a reference path are also kept in a set.
 */
package com.dravivo.webui.pages

import java.util.UUID

import collection.JavaConverters._
import com.dravivo.core.ICore
import com.dravivo.systemwideinterfaces.connectionbus.requests.{IMetaAssociationSchema, IRetrievalSchema}
import com.dravivo.util.paths.{AttributePath, MetaObjectPathStep}
import com.dravivo.webui.model.forms.ModelRetrievalSchema

import scala.collection.mutable

object SchemaCollector {

  /**
   * If two model schemas share an id, toMap keeps the later one.
   */
  def collect(modelSchemas: Iterable[ModelRetrievalSchema], core: ICore): Map[UUID, WidgetSchema] = {
    modelSchemas.map { modelSchema =>
      val widgetSchema: WidgetSchema = toWidgetSchema(modelSchema, core)
      (widgetSchema.id, widgetSchema)
    }.toMap
  }

  private def toWidgetSchema(modelSchema: ModelRetrievalSchema, core: ICore): WidgetSchema = {
    val topLevelSchema: IRetrievalSchema = createSchema(modelSchema.getEntity, core)

    val referencePaths = mutable.Set[AttributePath]()

    modelSchema.getUsedAttributes.asScala.foreach { attributePathStr =>

      val attributePath: AttributePath = new AttributePath(attributePathStr)

      if (attributePath.getMetaObjectPath.isReferencePath) {
        referencePaths += attributePath
      }

      // For steps a→B then b→C, the fold finds or adds B under the top-level schema, then C under
      // B; with no steps the attribute lands on the top-level schema itself.
      val attributeEntitySchema = attributePath.getMetaObjectPath.getSteps.asScala.foldLeft(topLevelSchema) { (parentSchema, step) =>
        // Is there already an association schema for this?
        parentSchema.getMetaAssociationSchemas.asScala
          .find(associationSchema => matches(associationSchema, step))
          .map(_.getRetrievalSchema)
          .getOrElse(createAssociationSchema(step, parentSchema, core))
      }

      attributeEntitySchema.addMetaPrimitiveName(attributePath.getAttributeName)
    }

    // The tree is passed as the generation schema and its virtual-attribute-compliant variant as
    // the retrieval schema; both helpers run only after every attribute has been added.
    new WidgetSchema(modelSchema.getId, topLevelSchema, SchemaHelper.hasVirtualAttribute(core, topLevelSchema), referencePaths.toSet, SchemaHelper.createVirtualAttributeCompliantSchema(core, topLevelSchema), core)
  }

  private def matches(associationSchema: IMetaAssociationSchema, step: MetaObjectPathStep): Boolean = {
    // A second association with the same name but a different target entity fails this test and so
    // gets its own child schema.
    associationSchema.getMetaAssociationName.equals(step.getAssociationName) && associationSchema.getRetrievalSchema.getMetaObjectName.equals(step.getMetaObjectName)
  }

  private def createAssociationSchema(step: MetaObjectPathStep, parentSchema: IRetrievalSchema, core: ICore): IRetrievalSchema = {
    val associationSchema: IRetrievalSchema = createSchema(step.getMetaObjectName, core)
    parentSchema.addMetaAssociationSchema(core.createMetaAssociationSchema(step.getAssociationName, associationSchema))
    associationSchema
  }

  private def createSchema(entity: String, core: ICore): IRetrievalSchema = {
    val schema = core.createRetrievalSchema
    schema.setAssociationDepth(-1)
    schema.setMetaObjectName(entity)
    schema
  }
}
