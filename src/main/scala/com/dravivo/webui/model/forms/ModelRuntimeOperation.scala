/*
 * Models one runtime operation: an operation id and type as strings, plus lists of query
 * parameters, named constants and user role sets, each tagged with @ModelProperty under a property
 * name. The companion's apply creates an instance and fills every field from a ModelData, using
 * the same names as the annotations. Outside callers get the lists only as read-only views.
 */
package com.dravivo.webui.model.forms

import java.util.ArrayList
import java.util.Collections
import java.util.UUID

import com.dravivo.modelstorage.LazyContainer
import com.dravivo.modelstorage.ModelData
import com.dravivo.modelstorage.ModelElement
import com.dravivo.modelstorage.ModelProperty

class ModelRuntimeOperation(val id: UUID, val container: LazyContainer) extends ModelElement {

  /**
   * Until apply assigns them, the string fields are null and the list fields are empty ArrayLists.
   */
  @ModelProperty(name = "OperationId")
  protected var _operationId: String = _

  @ModelProperty(name = "Parameters", elementType = classOf[ModelRetrievalQueryParameter])
  protected var _parameters: java.util.List[ModelRetrievalQueryParameter] = new ArrayList[ModelRetrievalQueryParameter]

  @ModelProperty(name = "Constants", elementType = classOf[ModelNamedValue])
  protected var _constants: java.util.List[ModelNamedValue] = new ArrayList[ModelNamedValue]

  @ModelProperty(name = "OperationType")
  protected var _operationType: String = _

  @ModelProperty(name = "AllowedUserRoleSets", elementType = classOf[ModelUserRoleSet])
  protected var _allowedUserRoleSets: java.util.List[ModelUserRoleSet] = new ArrayList[ModelUserRoleSet]

  def operationId: String = _operationId

  /**
   * Each call wraps whatever list the field holds at that moment. The view rejects writes but
   * still shows later changes to that same list.
   */
  def parameters: java.util.List[ModelRetrievalQueryParameter] = Collections.unmodifiableList(_parameters)

  def constants: java.util.List[ModelNamedValue] = Collections.unmodifiableList(_constants)

  def operationType: String = _operationType

  def allowedUserRoleSets: java.util.List[ModelUserRoleSet] = Collections.unmodifiableList(_allowedUserRoleSets)

  /**
   * These get-prefixed methods just delegate to the plain accessors, offering both naming styles.
   */
  def getOperationId: String = operationId

  def getParameters: java.util.List[ModelRetrievalQueryParameter] = parameters

  def getConstants: java.util.List[ModelNamedValue] = constants

  def getOperationType: String = operationType

  def getAllowedUserRoleSets: java.util.List[ModelUserRoleSet] = allowedUserRoleSets

}

object ModelRuntimeOperation {
  def apply(id: UUID, container: LazyContainer, data: ModelData): ModelRuntimeOperation = {
    val modelRuntimeOperation = new ModelRuntimeOperation(id, container)
    // Each key must match its field's @ModelProperty name. Each list read here replaces the empty
    // default list.
    modelRuntimeOperation._operationId = data[String]("OperationId")
    modelRuntimeOperation._parameters = data[java.util.List[ModelRetrievalQueryParameter]]("Parameters")
    modelRuntimeOperation._constants = data[java.util.List[ModelNamedValue]]("Constants")
    modelRuntimeOperation._operationType = data[String]("OperationType")
    modelRuntimeOperation._allowedUserRoleSets = data[java.util.List[ModelUserRoleSet]]("AllowedUserRoleSets")
    modelRuntimeOperation
  }

}
