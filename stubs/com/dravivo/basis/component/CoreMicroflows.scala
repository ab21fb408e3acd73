// Stand-in for the host core's microflow calls: the app's microflows (signatures from the model, bodies registered
// by qualified name) run at once or in the background under an id the client chose; the app's Java actions (by class
// name, e.g. "sales.datasets.Name") get their arguments as passed.
package com.dravivo.basis.component

import java.util.concurrent.Executors

import scala.annotation.varargs
import scala.collection.concurrent.TrieMap
import scala.concurrent.{ExecutionContext, Future, Promise}
import scala.jdk.CollectionConverters._

import com.dravivo.basis.action.Context
import com.dravivo.microflows.MicroflowAction
import com.dravivo.modules.microflowengine.microflow.Microflow
import com.dravivo.systemwideinterfaces.core.{IContext, UserException}

/** A background job: the context it runs in and its result. */
case class AsyncJob(context: IContext, result: Future[Any])

trait CoreMicroflows { this: InternalCore =>
  /** A microflow body: it gets the running microflow (context, variables with the parameters) and gives its result. */
  type MicroflowBody = Microflow => Any

  private val bodies = TrieMap.empty[String, MicroflowBody]
  private val asyncResults = TrieMap.empty[(java.util.UUID, Long), AsyncJob]
  private lazy val background = ExecutionContext.fromExecutorService(Executors.newCachedThreadPool(r => {
    val t = new Thread(r, "microflow-background"); t.setDaemon(true); t
  }))

  def registerMicroflow(qualifiedName: String, body: MicroflowBody): Unit = bodies.put(qualifiedName, body)

  private val actionTypes = TrieMap.empty[String, String => MicroflowAction]

  /** An activity type that hosted components add (made for the variable it works on), for microflows to run by name. */
  def registerMicroflowAction(name: String, create: String => MicroflowAction): Unit = actionTypes.put(name, create)
  def createMicroflowAction(name: String, variableName: String): MicroflowAction =
    actionTypes.getOrElse(name, throw new IllegalStateException(s"Unknown microflow activity '$name'"))(variableName)
  /** A Java action of the app ("module.datasets.Name", ...): it gets the arguments as they are passed. */
  type JavaActionBody = Seq[AnyRef] => Any
  private val javaActions = TrieMap.empty[String, JavaActionBody]
  def registerJavaAction(className: String, body: JavaActionBody): Unit = javaActions.put(className, body)

  /** Runs the microflow with its parameters in the model's order. */
  @varargs def execute(context: IContext, microflowName: String, params: AnyRef*): AnyRef = {
    if (javaActions.contains(microflowName)) return javaActions(microflowName)(params.toSeq).asInstanceOf[AnyRef]
    val model = Option(getModelStore.getMicroflows.get(microflowName))
      .getOrElse(throw new UserException(UserException.ExceptionCategory.Other, s"Microflow '$microflowName' does not exist"))
    val body = bodies.getOrElse(microflowName, throw new IllegalStateException(s"Microflow '$microflowName' has no implementation"))
    val names = model.getParameters.asScala.map(_.getName).toSeq
    if (params.size > names.size) throw new IllegalArgumentException(s"Microflow '$microflowName' takes ${names.size} parameters, not ${params.size}")
    val microflow = new Microflow(microflowName, context, this)
    names.zip(params).foreach { case (name, value) => microflow.getScope.set(name, value) }
    body(microflow).asInstanceOf[AnyRef]
  }

  /** Starts the microflow in the background under the session and the id; getAsyncJob tells how it went. */
  @varargs def executeAsync(context: IContext, microflowName: String, asyncId: Long, params: AnyRef*): Unit =
    startAsyncJob(context, asyncId)(execute(context, microflowName, params: _*))

  /**
   * Runs a job in the background under the session and the id, in the context it was given (what it adds there is
   * the job's): it starts once the request of that context has ended.
   */
  def startAsyncJob(context: IContext, asyncId: Long)(job: => Any): Unit = {
    val result = Promise[Any]()
    asyncResults.put((context.getSession.getId, asyncId), AsyncJob(context, result.future))
    val start = () => { result.completeWith(Future(job)(background)); () }
    context match {
      case c: Context => c.runtimeRequest.fold(start())(_.whenEnded(start))
      case _ => start()
    }
  }

  /** None while no job of the session has the id; the job otherwise, done or still running. */
  def getAsyncJob(context: IContext, asyncId: Long): Option[AsyncJob] = asyncResults.get((context.getSession.getId, asyncId))
  def removeAsyncResult(context: IContext, asyncId: Long): Unit = asyncResults.remove((context.getSession.getId, asyncId))
}
