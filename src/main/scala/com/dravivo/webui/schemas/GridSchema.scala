package com.dravivo.webui.schemas

import java.util.UUID
import com.dravivo.basis.component.InternalCore
import com.dravivo.basis.connectionbus.requests.RetrievalSchema
import com.dravivo.webui.model.forms.ModelColumnGrid
import scala.jdk.CollectionConverters._

/**
 * Represents the set of attributes and associations of objects in the grid (configuration).
 */
class GridSchema(
    val id: UUID,
    val generationSchema: GenerationSchema,
    core: InternalCore
) {

  /**
   * Indicates if any of the attributes or the associated object attributes
   * of the entity in this schema are virtual. If any attribute is virtual then
   * we need to get all attributes, otherwise if we get partial object (only
   * those attributes that are used in the grid), there will be an error from
   * the core when computing virtual attributes.
   */
  val hasVirtualAttributes: Boolean = containsVirtualAttribute(generationSchema)

  def createRetrievalSchema: RetrievalSchema = toRetrievalSchema(generationSchema)

  private def containsVirtualAttribute(schema: GenerationSchema): Boolean =
    // True when this level or any schema reached through association members, at any depth, has a
    // virtual attribute.
    containsVirtualAttributeDirectly(schema) || schema.members.collect({ case m: AssociationMember => m }).exists(m => containsVirtualAttribute(m.schema))

  private def containsVirtualAttributeDirectly(schema: GenerationSchema): Boolean = {
    val metaObject = core.getMetaObject(schema.entity)
    schema.members.collect({ case m: AttributeMember => m }).exists(m => metaObject.getMetaPrimitive(m.name).isVirtual)
  }

  private def toRetrievalSchema(schema: GenerationSchema): RetrievalSchema = {
    // Decided per level rather than from hasVirtualAttributes, so only entities that directly have
    // a virtual attribute are fetched whole; nested schemas decide for themselves.
    val includeAllAttributesForVAComputation = containsVirtualAttributeDirectly(schema)
    val result = SchemaHelpers.createTopLevelSchema(schema.entity, partialObject = !includeAllAttributesForVAComputation, core = core)

    if (!includeAllAttributesForVAComputation) {
      // Attribute names are listed only for a partial object; a full fetch already carries every
      // attribute.
      result.addAllMetaPrimitiveNames(schema.members.collect({ case AttributeMember(am) => am }).asJava)
    }

    // Associations are added whether the level is partial or full.
    schema.members.collect({ case am: AssociationMember => am }).foreach { am =>
      result.addMetaAssociationSchema(core.createMetaAssociationSchema(am.name, toRetrievalSchema(am.schema)))
    }
    result
  }
}

object GridSchema {
  def apply(grid: ModelColumnGrid, core: InternalCore) =
    new GridSchema(grid.getId, PartialObjectSchema.createGenerationSchema(grid), core)
}
