// Stand-in for the host's management actions: named background work that the host runs (in a cluster, on one node)
// in a system context.
package com.dravivo.basis.action.system

import com.dravivo.basis.component.InternalCore
import com.dravivo.systemwideinterfaces.core.IContext

abstract class ManagementAction(val name: String, val description: String) {
  def execute(): Unit
}

case class ClusterManagementAction(core: InternalCore, override val name: String, override val description: String,
                                   body: IContext => Unit) extends ManagementAction(name, description) {
  def execute(): Unit = body(core.createSystemContext())
}
