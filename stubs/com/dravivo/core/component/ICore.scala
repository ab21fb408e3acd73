// Stand-in for the host's core interface: the members of the core its callers reach through it. InternalCore
// (basis.component) is its one implementation.
package com.dravivo.core.component

import java.io.InputStream
import java.util.Locale

import scala.annotation.varargs

import com.dravivo.basis.conf.Configuration
import com.dravivo.basis.connectionbus.requests.{MetaAssociationSchema, RetrievalSchema}
import com.dravivo.logging.ILogNode
import com.dravivo.systemwideinterfaces.connectionbus.requests.IRetrievalSchema
import com.dravivo.systemwideinterfaces.core.{IContext, IDravivoIdentifier, IDravivoObject}
import com.dravivo.systemwideinterfaces.core.meta.{IMetaAssociation, IMetaObject}

trait ICore {
  def getConfiguration: Configuration
  def getLogger(name: String): ILogNode
  def getMetaObject(name: String): IMetaObject
  def getMetaAssociation(name: String): IMetaAssociation
  def isSubClassOf(superName: String, subName: String): Boolean
  def isSubClassOf(superObject: IMetaObject, subObject: IMetaObject): Boolean
  def createRetrievalSchema(): RetrievalSchema
  def createMetaAssociationSchema(associationName: String, schema: IRetrievalSchema): MetaAssociationSchema
  def createDravivoIdentifier(guid: Long): IDravivoIdentifier
  def createDravivoIdentifier(guid: String): IDravivoIdentifier
  def retrieveId(context: IContext, id: IDravivoIdentifier): IDravivoObject
  def change(context: IContext, obj: IDravivoObject, changes: java.util.Map[String, String]): Unit
  def instantiate(context: IContext, entity: String): IDravivoObject
  def commit(context: IContext, obj: IDravivoObject): IDravivoObject
  def retrieveIdList(context: IContext, ids: java.util.List[IDravivoIdentifier]): java.util.List[IDravivoObject]
  def retrieveXPathQuery(context: IContext, xpath: String, amount: Int, offset: Int, sort: java.util.Map[String, String]): java.util.List[IDravivoObject]
  def storeFileDocumentContent(context: IContext, document: IDravivoObject, fileName: String, content: InputStream): Unit
  @varargs def execute(context: IContext, microflowName: String, params: AnyRef*): AnyRef
  @varargs def executeAsync(context: IContext, microflowName: String, asyncId: Long, params: AnyRef*): Unit
  def getLocale(context: IContext): Locale
  @varargs def getInternationalizedString(context: IContext, key: String, args: AnyRef*): String
}
