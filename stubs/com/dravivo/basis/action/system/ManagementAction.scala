// Stand-in for the host's management actions: named background jobs that components hand to the host, which runs
// them in a system context at a fixed interval (and at once when an administrator, or a test, asks for it).
package com.dravivo.basis.action.system

import java.util.concurrent.{Executors, ThreadFactory, TimeUnit}

import scala.collection.concurrent.TrieMap
import scala.concurrent.duration.FiniteDuration

import com.dravivo.basis.component.InternalCore
import com.dravivo.logging.Logging
import com.dravivo.systemwideinterfaces.core.IContext

trait ManagementAction {
  def name: String
  def description: String
  def execute(): Unit
}

/** An action that runs once for the whole cluster (here: the one node), in a new system context. */
class ClusterManagementAction(core: InternalCore, val name: String, val description: String, action: IContext => Unit)
    extends ManagementAction {
  def execute(): Unit = action(core.createSystemContext())
}

object ClusterManagementAction {
  def apply(core: InternalCore, name: String, description: String, action: IContext => Unit): ManagementAction =
    new ClusterManagementAction(core, name, description, action)
}

class ManagementActionScheduler {
  private val logger = Logging.getLogger("ManagementActions")
  private val actions = TrieMap.empty[String, ManagementAction]
  private val executor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory {
    def newThread(r: Runnable): Thread = { val t = new Thread(r, "management-actions"); t.setDaemon(true); t }
  })

  /** Runs the action every interval, the first time one interval from now. */
  def schedule(action: ManagementAction, interval: FiniteDuration): Unit = {
    actions.put(action.name, action)
    executor.scheduleWithFixedDelay(() => run(action), interval.toMillis, interval.toMillis, TimeUnit.MILLISECONDS)
    logger.info(s"Scheduled '${action.name}' (${action.description}) every $interval")
  }

  def getScheduledActions: Seq[ManagementAction] = actions.values.toSeq.sortBy(_.name)

  /** Runs the scheduled action of this name now, in the caller's thread. */
  def runNow(name: String): Unit = run(actions.getOrElse(name, throw new IllegalArgumentException(s"No management action '$name'")))

  private def run(action: ManagementAction): Unit = synchronized {
    try {
      action.execute()
      logger.debug(s"Ran '${action.name}'")
    } catch {
      case e: Exception => logger.error(s"Management action '${action.name}' failed", e)
    }
  }
}
