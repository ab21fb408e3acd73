// Stand-in for the host's role utilities: roles named in the model (user roles or module roles) as user roles.
package com.dravivo.util.roles

import scala.jdk.CollectionConverters._

import com.dravivo.modelstorage.ProjectModelStore

object RolesUtil {
  /** The user roles that are among the roles or hold one of them as a module role. */
  def getActualRoles(modelStore: ProjectModelStore, roles: java.util.Set[String]): java.util.Set[String] =
    modelStore.userRoles.filter(r => roles.contains(r.name) || r.moduleRoles.exists(roles.contains)).map(_.name).toSet.asJava
}
