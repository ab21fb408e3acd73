/*
 * Wraps stored model data as a user role set element, whose "UserRoles" entry becomes a string
 * sequence annotated for the model layer.
 */
package com.dravivo.webui.model.forms

import java.util.UUID
import com.dravivo.modelstorage._
import scala.annotation.meta.param

object ModelUserRoleSet {
  def apply(id: UUID, container: LazyContainer, data: ModelData): ModelUserRoleSet = {
    // Moves the container from second to last argument to match the constructor.
    ModelUserRoleSet(
      id,
      data("UserRoles"),
      container)
  }
}

case class ModelUserRoleSet(id: UUID,
  @(ModelProperty @param)(name = "UserRoles", elementType = classOf[String]) userRoles: IndexedSeq[String],
  container: LazyContainer) extends ModelElement {

}
