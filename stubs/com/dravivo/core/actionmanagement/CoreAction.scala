// Stand-in for the host's core actions: work done in a context, run by the action manager.
package com.dravivo.core.actionmanagement

import com.dravivo.basis.action.Context
import com.dravivo.systemwideinterfaces.core.IContext

abstract class CoreAction[T](context: IContext) {
  def getContext(): Context = context.asInstanceOf[Context]

  @throws[Exception]
  def execute(): T
}
