// Stand-in for the host's model: data set documents (the source of reports). A data set has an OQL source (a query)
// or a Java source (an app action, "module.datasets.Name", with its declared columns), parameters with constraints,
// and its access per user roles: per parameter, which constraints apply to those roles (constraints point by id).
package com.dravivo.model.datasets

import java.util.UUID

import com.dravivo.modelstorage.{ModelElement, ModelElementImpl, ModelProperty}

class ModelDataSet(id: UUID, container: ModelElement) extends ModelElementImpl(id, container) {
  @ModelProperty(name = "Name") protected var dataSetName: String = _
  @ModelProperty(name = "Source") protected var dataSetSource: ModelDataSetSource = _
  @ModelProperty(name = "Parameters", elementType = classOf[ModelDataSetParameter])
  protected var dataSetParameters: Seq[ModelDataSetParameter] = Vector.empty
  @ModelProperty(name = "DataSetAccess") protected var access: ModelDataSetAccess = _

  def name(): String = dataSetName
  def source(): ModelDataSetSource = dataSetSource
  def parameters(): Seq[ModelDataSetParameter] = dataSetParameters
  def dataSetAccess(): ModelDataSetAccess = access
}

abstract class ModelDataSetSource(id: UUID, container: ModelElement) extends ModelElementImpl(id, container)

class ModelOqlDataSetSource(id: UUID, container: ModelElement) extends ModelDataSetSource(id, container) {
  @ModelProperty(name = "Query") protected var oqlQuery: String = _
  def query(): String = oqlQuery
}

class ModelJavaDataSetSource(id: UUID, container: ModelElement) extends ModelDataSetSource(id, container) {
  @ModelProperty(name = "Columns", elementType = classOf[ModelDataSetColumn])
  protected var sourceColumns: Seq[ModelDataSetColumn] = Vector.empty
  def columns(): Seq[ModelDataSetColumn] = sourceColumns
}

class ModelDataSetColumn(id: UUID, container: ModelElement) extends ModelElementImpl(id, container) {
  @ModelProperty(name = "Name") protected var columnName: String = _
  @ModelProperty(name = "Type") protected var `type`: String = _
  def name(): String = columnName
  def columnType(): String = `type`
}

/** A parameter; its type is a primitive type name ("Integer", "DateTimeRange", ...), "#Module.Enum" or an entity. */
class ModelDataSetParameter(id: UUID, container: ModelElement) extends ModelElementImpl(id, container) {
  @ModelProperty(name = "Name") protected var parameterName: String = _
  @ModelProperty(name = "Type") protected var `type`: String = _
  @ModelProperty(name = "Constraints", elementType = classOf[ModelDataSetParameterConstraint])
  protected var parameterConstraints: Seq[ModelDataSetParameterConstraint] = Vector.empty
  def name(): String = parameterName
  def parameterType(): String = `type`
  def constraints(): Seq[ModelDataSetParameterConstraint] = parameterConstraints
}

abstract class ModelDataSetParameterConstraint(id: UUID, container: ModelElement) extends ModelElementImpl(id, container)

class ModelDataSetNumericConstraint(id: UUID, container: ModelElement) extends ModelDataSetParameterConstraint(id, container) {
  @ModelProperty(name = "ApplyBegin") protected var applyBeginValue: Boolean = false
  @ModelProperty(name = "Begin") protected var beginValue: String = "0"
  @ModelProperty(name = "ApplyEnd") protected var applyEndValue: Boolean = false
  @ModelProperty(name = "End") protected var endValue: String = "0"
  def applyBegin(): Boolean = applyBeginValue
  def begin(): String = beginValue
  def applyEnd(): Boolean = applyEndValue
  def end(): String = endValue
}

class ModelDataSetDateTimeConstraint(id: UUID, container: ModelElement) extends ModelDataSetParameterConstraint(id, container) {
  @ModelProperty(name = "Length") protected var lengthValue: ModelDateTimeIntervalLength = ModelDateTimeIntervalLength.DAY
  @ModelProperty(name = "Modifier") protected var modifierValue: ModelDateTimeIntervalModifier = ModelDateTimeIntervalModifier.THIS
  def length(): ModelDateTimeIntervalLength = lengthValue
  def modifier(): ModelDateTimeIntervalModifier = modifierValue
}

/** An XPath constraint ("[Status = 'Active']") on the objects of an object parameter. */
class ModelDataSetObjectConstraint(id: UUID, container: ModelElement) extends ModelDataSetParameterConstraint(id, container) {
  @ModelProperty(name = "Constraint") protected var xpathConstraint: String = _
  def constraint(): String = xpathConstraint
}

class ModelDataSetAccess(id: UUID, container: ModelElement) extends ModelElementImpl(id, container) {
  @ModelProperty(name = "ModuleRoleAccessList", elementType = classOf[ModelDataSetModuleRoleAccess])
  protected var accessList: Seq[ModelDataSetModuleRoleAccess] = Vector.empty
  def moduleRoleAccessList(): Seq[ModelDataSetModuleRoleAccess] = accessList
}

class ModelDataSetModuleRoleAccess(id: UUID, container: ModelElement) extends ModelElementImpl(id, container) {
  @ModelProperty(name = "AllowedUserRoles", elementType = classOf[String])
  protected var userRoles: Seq[String] = Vector.empty
  @ModelProperty(name = "ParameterAccessList", elementType = classOf[ModelDataSetParameterAccess])
  protected var parameterAccesses: Seq[ModelDataSetParameterAccess] = Vector.empty
  def allowedUserRoles(): Seq[String] = userRoles
  def parameterAccessList(): Seq[ModelDataSetParameterAccess] = parameterAccesses
}

class ModelDataSetParameterAccess(id: UUID, container: ModelElement) extends ModelElementImpl(id, container) {
  @ModelProperty(name = "ParameterName") protected var name: String = _
  @ModelProperty(name = "ConstraintAccessList", elementType = classOf[ModelDataSetConstraintAccess])
  protected var constraintAccesses: Seq[ModelDataSetConstraintAccess] = Vector.empty
  def parameterName(): String = name
  def constraintAccessList(): Seq[ModelDataSetConstraintAccess] = constraintAccesses
}

/** Whether a constraint (by "$id") applies; "(empty)" / "(not empty)" texts and enum keys stand without one. */
class ModelDataSetConstraintAccess(id: UUID, container: ModelElement) extends ModelElementImpl(id, container) {
  @ModelProperty(name = "Enabled") protected var isEnabled: Boolean = false
  @ModelProperty(name = "ConstraintText") protected var text: String = _
  @ModelProperty(name = "Constraint", isPointer = true) protected var target: ModelDataSetParameterConstraint = _
  def enabled(): Boolean = isEnabled
  def constraintText(): String = text
  def constraint(): ModelDataSetParameterConstraint = target
}
