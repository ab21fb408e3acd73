// Stand-in for the host's action manager: runs core actions, here in the background under the client's async id.
package com.dravivo.basis.actionmanagement

import com.dravivo.basis.component.InternalCore
import com.dravivo.core.actionmanagement.CoreAction

class ActionManager(core: InternalCore) {
  /**
   * Starts the action in the background as a job of its context's session under the async id, like the core's
   * executeAsync: core.getAsyncJob(context, asyncId) gives the job, its result the action's.
   */
  def executeWithAsyncId[T](action: CoreAction[T], asyncId: Long): Unit =
    core.startAsyncJob(action.getContext(), asyncId)(action.execute())
}
