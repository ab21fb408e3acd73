/*
 * Walks a retrieval schema tree, in which each meta association schema carries a nested retrieval
 * schema, looking for schemas that list a virtual meta primitive. One public method only reports
 * whether any such schema exists; the other edits a copy made through the core, stripping each
 * such schema found at any level.
 */
package com.dravivo.webui.pages

import com.dravivo.core.component.ICore
import com.dravivo.systemwideinterfaces.connectionbus.requests.{IMetaAssociationSchema, IRetrievalSchema}
import com.dravivo.systemwideinterfaces.core.meta.IMetaObject

import scala.collection.JavaConverters

object SchemaHelper {

  /** Creates a copy of the given schema in which every schema, nested ones included, that references a virtual attribute
   * retrieves no associations and no listed primitives.
   */
  def createVirtualAttributeCompliantSchema(core: ICore, schema: IRetrievalSchema): IRetrievalSchema = {
    val newSchema: IRetrievalSchema = core.createRetrievalSchema()
    newSchema.copyFrom(schema)

    // The recursive edits below run on the new schema, not on the argument.
    modifySchemaForVirtualAttributes(core, newSchema)
    newSchema
  }

  private def modifySchemaForVirtualAttributes(core: ICore, retrievalSchema: IRetrievalSchema): Unit = {
    // The test must run before the primitive names are cleared, since clearing them leaves nothing
    // to test.
    if (referencesVirtualAttribute(core, retrievalSchema)) {
      retrievalSchema.setAssociationDepth(0)
      retrievalSchema.clearMetaPrimitiveNames()
    }

    // Nested schemas are still visited after depth is set to 0, because the association schema
    // list itself is not cleared.
    JavaConverters.asScalaBuffer(retrievalSchema.getMetaAssociationSchemas).foreach { metaAssociationSchema: IMetaAssociationSchema =>
      modifySchemaForVirtualAttributes(core, metaAssociationSchema.getRetrievalSchema)
    }
  }

  def hasVirtualAttribute(core: ICore, schema: IRetrievalSchema): Boolean = {
    // Short-circuits, so nested schemas are searched only when this schema lists no virtual
    // primitive.
    referencesVirtualAttribute(core, schema) || JavaConverters.asScalaBuffer(schema.getMetaAssociationSchemas).exists((metaAssociationSchema: IMetaAssociationSchema) => hasVirtualAttribute(core, metaAssociationSchema.getRetrievalSchema))
  }

  private def referencesVirtualAttribute(core: ICore, retrievalSchema: IRetrievalSchema): Boolean = {
    val metaObject: IMetaObject = core.getMetaObject(retrievalSchema.getMetaObjectName)

    // An empty name list yields false.
    JavaConverters.collectionAsScalaIterable(retrievalSchema.getMetaPrimitiveNames).exists((attribute: String) => metaObject.getMetaPrimitive(attribute).isVirtual)
  }
}
