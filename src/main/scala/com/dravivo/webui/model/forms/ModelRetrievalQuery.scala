/*
 * Represents a retrieval query as a model element whose string and list properties are read from
 * model data. The companion apply is the path that fills it: it constructs a bare instance, then
 * overwrites each protected var with the value stored under the key that matches that field's
 * ModelProperty name. Accessors return strings directly and lists through read-only wrappers, and
 * the get-prefixed methods repeat them for Java callers. There is no public setter, so outside
 * code can only change the object's state by changing the list objects that apply assigned.
 */
package com.dravivo.webui.model.forms

import java.util.ArrayList
import java.util.Collections
import java.util.UUID

import com.dravivo.modelstorage.LazyContainer
import com.dravivo.modelstorage.ModelData
import com.dravivo.modelstorage.ModelElement
import com.dravivo.modelstorage.ModelProperty

/**
 * Fields are protected vars so the companion apply can fill them after construction; string fields
 * stay null until set.
 */
class ModelRetrievalQuery(val id: UUID, val container: LazyContainer) extends ModelElement {

  /**
   * Each string field's annotation name is also the key that apply reads for it.
   */
  @ModelProperty(name = "QueryId")
  protected var _queryId: String = _

  /**
   * Starts as an empty list, but apply replaces it with whatever list the model data returns for
   * this key.
   */
  @ModelProperty(name = "AllowedUserRoleSets", elementType = classOf[ModelUserRoleSet])
  protected var _allowedUserRoleSets: java.util.List[ModelUserRoleSet] = new ArrayList[ModelUserRoleSet]

  @ModelProperty(name = "XPath")
  protected var _xPath: String = _

  @ModelProperty(name = "Microflow")
  protected var _microflow: String = _

  @ModelProperty(name = "EntityPath")
  protected var _entityPath: String = _

  @ModelProperty(name = "PageName")
  protected var _pageName: String = _

  @ModelProperty(name = "WidgetName")
  protected var _widgetName: String = _

  /**
   * elementType records the item class String, which the Java list type loses at runtime through
   * erasure.
   */
  @ModelProperty(name = "UsedAssociations", elementType = classOf[String])
  protected var _usedAssociations: java.util.List[String] = new ArrayList[String]

  @ModelProperty(name = "UsedAttributes", elementType = classOf[String])
  protected var _usedAttributes: java.util.List[String] = new ArrayList[String]

  /**
   * Items are ModelRetrievalQueryParameter elements, each carrying a name and a type string.
   */
  @ModelProperty(name = "Parameters", elementType = classOf[ModelRetrievalQueryParameter])
  protected var _parameters: java.util.List[ModelRetrievalQueryParameter] = new ArrayList[ModelRetrievalQueryParameter]

  def queryId: String = _queryId

  /**
   * Returns a read-only view; Collections.unmodifiableList throws NullPointerException on a null
   * list, so data must supply every list.
   */
  def allowedUserRoleSets: java.util.List[ModelUserRoleSet] = Collections.unmodifiableList(_allowedUserRoleSets)

  def xPath: String = _xPath

  def microflow: String = _microflow

  def entityPath: String = _entityPath

  def pageName: String = _pageName

  def widgetName: String = _widgetName

  /**
   * Each call builds a new wrapper that sees later changes to the assigned list, but add or remove
   * on it throws UnsupportedOperationException.
   */
  def usedAssociations: java.util.List[String] = Collections.unmodifiableList(_usedAssociations)

  def usedAttributes: java.util.List[String] = Collections.unmodifiableList(_usedAttributes)

  def parameters: java.util.List[ModelRetrievalQueryParameter] = Collections.unmodifiableList(_parameters)

  /**
   * Java-style aliases delegate to the accessors above and return the same read-only views.
   */
  def getQueryId: String = queryId

  def getAllowedUserRoleSets: java.util.List[ModelUserRoleSet] = allowedUserRoleSets

  def getXPath: String = xPath

  def getMicroflow: String = microflow

  def getEntityPath: String = entityPath

  def getPageName: String = pageName

  def getWidgetName: String = widgetName

  def getUsedAssociations: java.util.List[String] = usedAssociations

  def getUsedAttributes: java.util.List[String] = usedAttributes

  def getParameters: java.util.List[ModelRetrievalQueryParameter] = parameters

}

object ModelRetrievalQuery {
  /**
   * Callers get a fully populated query only through this method, because the constructor alone
   * leaves the strings null and the lists empty.
   */
  def apply(id: UUID, container: LazyContainer, data: ModelData): ModelRetrievalQuery = {
    // The constructor sets only id and container, and the companion may assign the protected vars
    // directly because it shares the class's access scope.
    val modelRetrievalQuery = new ModelRetrievalQuery(id, container)
    modelRetrievalQuery._queryId = data[String]("QueryId")
    // This replaces the empty ArrayList from the field initializer, so the initial list is never
    // what callers see after apply.
    modelRetrievalQuery._allowedUserRoleSets = data[java.util.List[ModelUserRoleSet]]("AllowedUserRoleSets")
    modelRetrievalQuery._xPath = data[String]("XPath")
    modelRetrievalQuery._microflow = data[String]("Microflow")
    modelRetrievalQuery._entityPath = data[String]("EntityPath")
    modelRetrievalQuery._pageName = data[String]("PageName")
    modelRetrievalQuery._widgetName = data[String]("WidgetName")
    modelRetrievalQuery._usedAssociations = data[java.util.List[String]]("UsedAssociations")
    modelRetrievalQuery._usedAttributes = data[java.util.List[String]]("UsedAttributes")
    modelRetrievalQuery._parameters = data[java.util.List[ModelRetrievalQueryParameter]]("Parameters")
    // By this point all ten properties have been assigned from data, in the same order as the
    // field declarations.
    modelRetrievalQuery
  }

}
