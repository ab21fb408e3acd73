// Stand-in for the host's microflow engine: a running microflow (its context and its variables) and the result of
// one of its activities. The sample app's microflow bodies are app code (stubs/app), registered by name.
package com.dravivo.modules.microflowengine.microflow

import scala.collection.concurrent.TrieMap

import com.dravivo.basis.component.InternalCore
import com.dravivo.microflows.MicroflowAction
import com.dravivo.systemwideinterfaces.core.IContext

class Scope {
  private val variables = TrieMap.empty[String, Any]
  def get(name: String): Option[Any] = variables.get(name)
  def set(name: String, value: Any): Unit = variables.put(name, value)
}

class Result(value: Option[Any])

object Result {
  val empty = new Result(None)
}

class Microflow(name: String, context: IContext, val core: InternalCore) {
  private val scope = new Scope
  def getContext: IContext = context
  def getScope: Scope = scope

  /** Runs an activity on this microflow's variables. */
  def run(action: MicroflowAction): Result = {
    action.inputVariableNames.foreach(v => if (scope.get(v).isEmpty) throw new IllegalStateException(s"Variable '$v' of '${action.name}' is not set"))
    action.execute(this)
  }

  /** Runs an activity of a type registered with the core, on the variable. */
  def run(actionName: String, variableName: String): Result = run(core.createMicroflowAction(actionName, variableName))
}
