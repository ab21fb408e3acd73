/*
 * Builds the PageInformation for a registered widget by merging all of the widget's attribute
 * paths into one retrieval schema tree. For each path, the root gets the path's start meta object,
 * each step descends into a matching nested association schema or creates one, and the attribute
 * name is added to the schema reached last. A widget's attribute paths are fetched once and cached
 * by widget id. The builder also records whether any path ends in a virtual primitive. Subclasses
 * can override the protected buildPageInformation and getCachedAttributePaths.
 */
package com.dravivo.webui.pages

import com.dravivo.core.component.ICore
import com.dravivo.modelstorage.ModelElement
import com.dravivo.systemwideinterfaces.connectionbus.requests.{IMetaAssociationSchema, IRetrievalSchema}
import com.dravivo.util.paths.{AttributePath, MetaObjectPathStep}

import java.util.UUID
import scala.collection.JavaConverters._
import scala.collection.mutable

abstract class PageInformationBuilder(attributePathCollector: AttributePathCollector, core: ICore) {

  /**
   * This cache is filled on the first request for a widget and is never cleared, so each widget's
   * paths are computed at most once per builder.
   */
  private val cachedAttributePaths: mutable.HashMap[UUID, List[AttributePath]] = new mutable.HashMap[UUID, List[AttributePath]]

  def buildPageInformation(attributeWidgetWithPageName: AttributeWidgetWithPageName): PageInformation = {
    var hasVirtualAttribute: Boolean = false

    // All paths share this root, so paths with common steps end up in the same nested schemas.
    val retrievalSchema: IRetrievalSchema = createRetrievalSchema

    getCachedAttributePaths(attributeWidgetWithPageName.attributeWidget).foreach { attributePath =>
      handleAttributePath(retrievalSchema, attributePath)
      // Once a virtual primitive is found, the flag stays true and getMetaPrimitive is no longer
      // called for later paths.
      if (!hasVirtualAttribute) {
        hasVirtualAttribute = attributePath.getMetaPrimitive(core).isVirtual
      }
    }

    buildPageInformation(retrievalSchema, attributeWidgetWithPageName, hasVirtualAttribute)
  }

  protected def buildPageInformation(retrievalSchema: IRetrievalSchema, attributeWidgetWithPageName: AttributeWidgetWithPageName, hasVirtualAttribute: Boolean): PageInformation = {
    new PageInformation(core, retrievalSchema, attributeWidgetWithPageName.pageName, hasVirtualAttribute)
  }

  protected def getCachedAttributePaths(attributeWidget: ModelElement): List[AttributePath] = {
    cachedAttributePaths.get(attributeWidget.getId) match {
      case Some(cachedAttributePaths) =>
        cachedAttributePaths
      case None =>
        val attributePathsToCache: List[AttributePath] = attributePathCollector.getAttributePaths(attributeWidget)
        cachedAttributePaths.put(attributeWidget.getId, attributePathsToCache)
        attributePathsToCache
    }
  }

  private def handleAttributePath(retrievalSchema: IRetrievalSchema, attributePath: AttributePath): Unit = {
    val metaObjectPath = attributePath.getMetaObjectPath
    // This name is set again for every path, so the root keeps the start object of the last path.
    retrievalSchema.setMetaObjectName(metaObjectPath.getStartMetaObjectName)
    handleSteps(metaObjectPath.getSteps.asScala.toList, retrievalSchema, attributePath.getAttributeName)
  }

  private def handleSteps(steps: List[MetaObjectPathStep], retrievalSchema: IRetrievalSchema, attributeName: String): Unit = {
    var currentSchema: IRetrievalSchema = retrievalSchema

    // For example, steps (a, X) then (b, Y) take the root to its association schema for a to X,
    // then to that schema's association for b to Y. The attribute is added to the Y schema, and
    // with no steps it goes on the root.
    steps.foreach { metaObjectPathStep =>
      val associationName = metaObjectPathStep.getAssociationName
      val metaObjectName = metaObjectPathStep.getMetaObjectName
      currentSchema = getReferredRetrievalSchema(currentSchema, associationName, metaObjectName)
    }

    currentSchema.addMetaPrimitiveName(attributeName)
  }

  private def getReferredRetrievalSchema(retrievalSchema: IRetrievalSchema, associationName: String, metaObjectName: String): IRetrievalSchema = {
    // Reuse needs both the association name and the target meta object name to match. The same
    // association to a different object gets its own association schema.
    retrievalSchema.getMetaAssociationSchemas.asScala.find(matches(_, associationName, metaObjectName)) match {
      case Some(metaAssociationSchema) => metaAssociationSchema.getRetrievalSchema
      case None => createReferredRetrievalSchema(retrievalSchema, associationName, metaObjectName)
    }
  }

  private def matches(associationSchema: IMetaAssociationSchema, associationName: String, metaObjectName: String): Boolean = {
    associationSchema.getMetaAssociationName.equals(associationName) && associationSchema.getRetrievalSchema.getMetaObjectName.equals(metaObjectName)
  }

  private def createReferredRetrievalSchema(retrievalSchema: IRetrievalSchema, associationName: String, metaObjectName: String) = {
    val referredRetrievalSchema: IRetrievalSchema = createRetrievalSchema
    referredRetrievalSchema.setMetaObjectName(metaObjectName)
    val metaAssociationSchema = core.createMetaAssociationSchema(
      associationName,
      referredRetrievalSchema
    )
    // The new schema is attached to its parent before being returned, so later paths reuse it
    // through getReferredRetrievalSchema.
    retrievalSchema.addMetaAssociationSchema(metaAssociationSchema)
    referredRetrievalSchema
  }

  private def createRetrievalSchema: IRetrievalSchema = {
    val schema = core.createRetrievalSchema
    schema.setAssociationDepth(-1)
    schema
  }
}
