package com.dravivo.webui.schemas

import com.dravivo.basis.component.InternalCore
import com.dravivo.basis.connectionbus.requests.RetrievalSchema
import com.dravivo.datastorage.model.Model
import com.dravivo.shared.util.StringUtils
import com.dravivo.util.paths.{AttributePath, MetaObjectPath}
import com.dravivo.webui.model.forms.{ModelColumnGrid, ModelOpenLinkClientAction, ModelRetrievalQuery, ModelGridActionButton}

import scala.collection.immutable.Seq
import scala.jdk.CollectionConverters._

object PartialObjectSchema {

  /*
   * Compile a modelRetrievalQuery coming from datagrid into a RetrievalSchema that can be used
   * in the connectionbus.
   */
  def createRetrievalSchema(modelRetrievalQuery: ModelRetrievalQuery, core: InternalCore): RetrievalSchema = {
    val attributesByEntityPath = getAttributesByEntityPath(modelRetrievalQuery)

    // Create query schema with correct objecttype and number of associations
    val objectType = getObjectType(attributesByEntityPath)
    val topLevelSchema = SchemaHelpers.createTopLevelSchema(objectType, true, core)

    // If an object is retrieved by default system users are always retrieved as well
    val systemUserEntity = core.getMetaObject("System.User")

    // The root path always maps to the shared top-level schema, and reference paths get an
    // end-point schema under it.
    def getSchema(entityPath: MetaObjectPath): RetrievalSchema = {
      entityPath match {
        case pathIsReference if (pathIsReference.isReferencePath) => {
          SchemaHelpers.createEndPointSchema(topLevelSchema, entityPath, true, core)
        }
        case _ => { // Path is root
          topLevelSchema
        }
      }
    }

    // Iterate over the list of attributes by entitypath
    for (AttributesByEntityPath(entityPath, attributes) <- attributesByEntityPath) {
      val schema = getSchema(entityPath)
      // This is the path's end entity, so attribute names are looked up there rather than on the
      // root.
      val metaObject = core.getMetaObject(schema.getMetaObjectName)

      // We're not going to retrieve calculated attributes
      // Error: "System.CalculatedValues are not supported in partial retrieves."
      val hasCalculatedAttributes = attributes.exists(attribute =>
        metaObject.getMetaPrimitive(attribute).isVirtual
      )

      // System users are always retrieved, so also not partially
      // Error: User.persistentPassword impossible! Code: CredentialsInvalid.
      val isSystemUser = metaObject.isSubClassOf(systemUserEntity)

      if (hasCalculatedAttributes || isSystemUser) {
        // In order to retrieve complete objects, AssociationDepth -1 is needed
        // but that also retrieved complete "child" objects as well with an AssociationDepth of 0 (default)
        schema.setAssociationDepth(0)
      } else {
        // All other objects/attributes not being calculated or system users
        // can be retrieved partially
        for (attribute <- attributes) {
          schema.addMetaPrimitiveName(attribute)
        }
      }
    }

    // For all associations where no attributes are retrieved ... add ID attribute
    // So we get at least a reference to the object:
    // Remark: this will not work until we introduce the concept of shallow objects, so for
    // now the schema generation will not generate code for these paths (see below)
    getEmptyObjectAssociationPaths(attributesByEntityPath).foreach { associationPath =>
      getSchema(associationPath)
        .addMetaPrimitiveName(Model.IdAttributeName)
    }

    topLevelSchema
  }

  /*
   * Create a gerationSchema from a retrievalSchema so we can use all the generated code
   * from a concrete GQL query (derived from a queryRetrievalModel)
   */
  def createGenerationSchema(modelRetrievalQuery: ModelRetrievalQuery): GenerationSchema = {
    val attributesByEntityPath = getAttributesByEntityPath(modelRetrievalQuery)
    createGenerationSchema(
      getObjectType(attributesByEntityPath),
      attributesByEntityPath.toSeq
    )
  }

  def createGenerationSchema(grid: ModelColumnGrid): GenerationSchema = {
    val attributePaths = {
      // We only consider attributes shown in the grid's columns, plus the attributes
      // used in the address for open link actions in the grid's control bar buttons.
      // We do not consider attributes used in the address for open page actions on the
      // click action for now.
      //
      // TODO Also consider these last attributes.
      val columnAttributePaths = grid.getColumns.asScala.map(_.getAttributePath)
      val openLinkAttributePaths = grid.getControlBar.getItems.asScala
        .collect { case button: ModelGridActionButton => button.getAction() }
        .collect { case action: ModelOpenLinkClientAction if action.getAddress().isDynamic => action.getAddress().getAttributePath() }
      (columnAttributePaths ++ openLinkAttributePaths).distinct
    }
    // Grid paths are relative, so the grid entity is prefixed to make them absolute before
    // grouping by entity path.
    val members = attributePaths
      .map(attributePath => AttributePath(s"${grid.getEntity}/${attributePath}"))
      .groupBy(_.metaObjectPath.orNull)
      .map { case (entityPath, attrs) => AttributesByEntityPath(entityPath, attrs.map(_.attributeName)) }
    // The entity comes from the grid, not from the groups, so a grid with no attribute paths still
    // yields a schema.
    createGenerationSchema(grid.getEntity, members.toSeq)
  }

  private def getAttributesByEntityPath(modelRetrievalQuery: ModelRetrievalQuery) = {
    // Retrieve the used attributes from the ModelRetrievalQuery so we know
    // which attributes should be retrieved
    val attributePaths = modelRetrievalQuery.getUsedAttributes.asScala

    // Obtain a list of the involved entity-paths, grouped by entity-path, so we now
    // which attributes should be retrieved per entitypath from the database
    // Filter out "ID" attributes here as these attributes should not be passed to the retrievalSchema
    // when the object is not fully retrieved. Otherwise we get errors like Member "%1$s" of %2$s was not found in the objectset.
    attributePaths
      .groupBy(path => MetaObjectPath(StringUtils.substringBeforeLast(path, "/")))
      .view
      .map { case (entityPath, paths) =>
        val attributes = paths
          .filter(!_.endsWith("/ID"))
          .map(StringUtils.substringAfterLast(_, "/"))
        AttributesByEntityPath(entityPath, attributes)
      }
  }

  private def getObjectType(attributesByEntityPath: Iterable[AttributesByEntityPath]) = {
    // Throws NoSuchElementException when the query uses no attributes. Only the first group's
    // start entity is read, so every used path must start at the same entity.
    attributesByEntityPath.head.entityPath.startMetaObjectName
  }

  /*
   * Determine the assiciation paths for objects for which no attributes are retrieved
   */
  private def getEmptyObjectAssociationPaths(attributesByEntityPath: Iterable[AttributesByEntityPath]) = {
    // Drops the end entity and then everything after the last "/", recursing until the path is no
    // longer a reference path, so it yields every ancestor path down to the root.
    def getPrefixes(entityPath: MetaObjectPath): Seq[MetaObjectPath] = {
      entityPath match {
        case pathIsReference if (pathIsReference.isReferencePath) => {
          val associationPath = entityPath.allButEndMetaObjectName
          val parentPath = MetaObjectPath(StringUtils.substringBeforeLast(associationPath, "/"))
          Seq(parentPath) ++ getPrefixes(parentPath)
        }
        case _ => { // Path is root
          Seq.empty
        }
      }
    }

    val entityPaths = attributesByEntityPath.map(_.entityPath).toSet
    val emptyEntityPaths = attributesByEntityPath
      .filter(_.attributes.isEmpty)
      .map(_.entityPath)
      .toSet
    val nonEmptyEntityPaths = entityPaths.diff(emptyEntityPaths)
    // Only ancestors of listed paths are candidates, never the listed paths themselves. The root
    // and any intermediate entity that is never listed get included unless they have attributes of
    // their own.
    entityPaths
      .flatMap(getPrefixes)
      .diff(nonEmptyEntityPaths)
  }

  /**
   * Recursive: members with no steps become attributes here, and the rest are grouped by their
   * first step and re-rooted at that step's entity with one step fewer. For example, steps [] and
   * [s1] and [s1, s2] give attributes plus one association s1, whose child schema holds [] and
   * [s2]. Recursion ends because steps shrink.
   */
  private def createGenerationSchema(entity: String, members: Seq[AttributesByEntityPath]): GenerationSchema = {
    val attributes = members
      .filter(_.entityPath.steps.isEmpty)
      .flatMap(_.attributes.map(AttributeMember))
    val associations = members
      .filter(_.entityPath.steps.nonEmpty)
      .groupBy(_.entityPath.steps.head)
      .map { case (stepToChild, membersOfSameChild) =>
        val membersRelativeToChild = membersOfSameChild.map(attrs =>
          AttributesByEntityPath(
            MetaObjectPath(stepToChild.metaObjectName, attrs.entityPath.steps.tail),
            attrs.attributes
          )
        )
        AssociationMember(
          stepToChild.associationName,
          createGenerationSchema(stepToChild.metaObjectName, membersRelativeToChild)
        )
      }
    new GenerationSchema(entity, attributes ++ associations)
  }

}

private case class AttributesByEntityPath(entityPath: MetaObjectPath, attributes: Iterable[String])
