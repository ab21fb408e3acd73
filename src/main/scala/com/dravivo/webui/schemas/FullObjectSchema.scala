/*
 * Builds a full (non-partial) retrieval schema for one object type by first creating its top-level
 * schema and then adding an end-point schema for each association path the query uses. A path is
 * added only when its first step names an association declared directly on that type, taken from
 * both the parent and child sides of its meta object.
 */
package com.dravivo.webui.schemas

import com.dravivo.basis.component.InternalCore
import com.dravivo.basis.connectionbus.requests.RetrievalSchema
import com.dravivo.systemwideinterfaces.core.meta.IMetaAssociation
import com.dravivo.util.paths.MetaObjectPath
import com.dravivo.webui.model.forms.ModelRetrievalQuery

import scala.jdk.CollectionConverters._
import scala.language.postfixOps

object FullObjectSchema {

  def createRetrievalSchema(modelRetrievalQuery: ModelRetrievalQuery, objectType: String, core: InternalCore): RetrievalSchema = {

    // Only names are kept, as a Set, so a name found on both sides is kept once.
    val declaredAssociations: Set[String] = getDeclaredAssociations(objectType, core) map (_.getName) toSet
    val topLevelSchema = SchemaHelpers.createTopLevelSchema(objectType, partialObject = false, core)

    // for all used associations
    modelRetrievalQuery.getUsedAssociations.asScala.foreach(metaObjectPathStr => {
      val metaObjectPath = new MetaObjectPath(metaObjectPathStr)
      // Only the first step decides inclusion; deeper steps are left to createEndPointSchema.
      val firstAssociation = metaObjectPath.getSteps.get(0).getAssociationName
      // only add those associations declared on this topLevelObjectType, not e.g. on an inheriting child objectType
      if (declaredAssociations contains firstAssociation)
        SchemaHelpers.createEndPointSchema(topLevelSchema, metaObjectPath, partialObject = false, core)
    })

    topLevelSchema
  }

  private def getDeclaredAssociations(objectType: String, core: InternalCore): Iterable[IMetaAssociation] = {
    val metaObject = core.getMetaObject(objectType)
    metaObject.getDeclaredMetaAssociationsParent.asScala ++ metaObject.getDeclaredMetaAssociationsChild.asScala
  }

}
