// Stand-in for the host core (model part only): the domain-model and retrieval-schema calls, answered by the model
// store. The rest of the core (objects, sessions, contexts, ...) is merged in beside these.
package com.dravivo.basis.component

import com.dravivo.basis.connectionbus.requests.{MetaAssociationSchema, RetrievalSchema}
import com.dravivo.modelstorage.ProjectModelStore
import com.dravivo.systemwideinterfaces.connectionbus.requests.IRetrievalSchema
import com.dravivo.systemwideinterfaces.core.meta.{IMetaAssociation, IMetaObject}

class InternalCore(val modelStore: ProjectModelStore) extends com.dravivo.core.ICore {
  def getModelStore: ProjectModelStore = modelStore
  def getMetaObject(name: String): IMetaObject = modelStore.getMetaObject(name)
  def getMetaAssociation(name: String): IMetaAssociation = modelStore.getMetaAssociation(name)
  def isSubClassOf(superName: String, subName: String): Boolean = modelStore.isSubClassOf(superName, subName)
  def createRetrievalSchema(): RetrievalSchema = modelStore.createRetrievalSchema()
  def createMetaAssociationSchema(associationName: String, schema: IRetrievalSchema): MetaAssociationSchema =
    modelStore.createMetaAssociationSchema(associationName, schema)
}
