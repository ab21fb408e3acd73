// Stand-in for the host core under the name the model and page code uses (com.dravivo.core.component.ICore): the
// domain-model and retrieval-schema calls. The one host core, basis.component.InternalCore, implements it.
package com.dravivo.core.component

import com.dravivo.basis.connectionbus.requests.{MetaAssociationSchema, RetrievalSchema}
import com.dravivo.systemwideinterfaces.connectionbus.requests.IRetrievalSchema
import com.dravivo.systemwideinterfaces.core.meta.{IMetaAssociation, IMetaObject}

trait ICore {
  def getMetaObject(name: String): IMetaObject
  def getMetaAssociation(name: String): IMetaAssociation
  /** True if entity `subName` is `superName` or a specialization of it. */
  def isSubClassOf(superName: String, subName: String): Boolean
  def createRetrievalSchema(): RetrievalSchema
  def createMetaAssociationSchema(associationName: String, schema: IRetrievalSchema): MetaAssociationSchema
}
