package com.dravivo.webui

import scala.jdk.CollectionConverters._

import com.dravivo.basis.component.LocalComponent
import com.dravivo.basis.connectionbus.requests.RetrievalSchema
import com.dravivo.systemwideinterfaces.connectionbus.requests.IRetrievalSchema
import com.dravivo.systemwideinterfaces.core.{IContext, IDravivoIdentifier, IDravivoObject}
import com.dravivo.webui.schemas.DataViewSchema

/**
 * Retrieves objects with a retrieval schema: the objects of an XPath as the schema names their members, and the
 * objects that its association schemas reach from them.
 */
class RetrieveUtils(component: LocalComponent) {
  private val core = component.core
  private val schemeManager = component.schemeManager()

  /** The object, whole, followed by the objects that the data view's used associations reach from it. */
  def retrieveById(context: IContext, id: IDravivoIdentifier, schema: DataViewSchema): Seq[IDravivoObject] = {
    val retrievalSchema = schema.getRetrievalSchema(id.getObjectType)
    val objects = retrieve(context, s"//${id.getObjectType}[id = ${id.toLong}]", retrievalSchema)
    objects ++ retrieveAssociated(context, objects, retrievalSchema).map(_._1)
  }

  def retrieve(context: IContext, xpath: String, schema: RetrievalSchema): Seq[IDravivoObject] =
    core.retrieveXPathDataTable(context, xpath, Some(schema), false).getRows.asScala.toSeq.map(schemeManager.getInstance(context, _))

  /**
   * The objects that the schema's association schemas reach from these objects (over the association either way),
   * each with the schema it was retrieved with, at any depth; each object once.
   */
  def retrieveAssociated(context: IContext, objects: Seq[IDravivoObject], schema: RetrievalSchema): Seq[(IDravivoObject, RetrievalSchema)] =
    schema.getMetaAssociationSchemas.asScala.toSeq.flatMap { association =>
      val nested = association.getRetrievalSchema
      val found = if (objects.isEmpty) Nil else retrieve(context, s"//${nested.getMetaObjectName}[" +
        objects.map(o => s"${association.getMetaAssociationName} = ${o.getId().toLong}").distinct.mkString(" or ") + "]", nested)
      found.map(_ -> nested) ++ retrieveAssociated(context, found, nested)
    }.distinctBy(_._1.getId().toLong)
}

object RetrieveUtils {
  /** The members a schema level retrieves: no named attribute (the whole object) gives none, meaning all. */
  def memberNames(schema: IRetrievalSchema): Set[String] =
    if (schema.getMetaPrimitiveNames.isEmpty) Set.empty
    else schema.getMetaPrimitiveNames.asScala.toSet ++ schema.getMetaAssociationSchemas.asScala.map(_.getMetaAssociationName)
}
