package com.dravivo.webui.internal

import java.math.MathContext
import javax.websocket.server.ServerEndpointConfig

import com.dravivo.basis.component.DravivoRuntime
import com.dravivo.logging.ILogNode
import com.dravivo.modelstorage.ProjectModelStore
import com.dravivo.webui.actions.client.{ClientAction2, RegularClientActionWiring}
import com.dravivo.webui.debugger.NanoflowDebuggerImpl
import com.dravivo.webui.requesthandling.{ClientRequestHandler, ResourceRequestHandler}
import com.dravivo.webui.requesthandling.{DevtoolsEndpoint, ReloadInstruction, UpdateStylingInstruction}

/**
 * The web UI component, as the host creates it: it registers its request handlers with the host's connector
 * and serves the client API's actions.
 */
class WebUI(runtime: DravivoRuntime) {
  private val mainComponent = runtime.getMainComponent
  private val logger = mainComponent.core.getLogger("WebUI")
  private val configuration = new Configuration(runtime.getConfiguration)

  def getRuntime: DravivoRuntime = runtime
  def getModelStore: ProjectModelStore = mainComponent.store()
  def getLogger: ILogNode = logger
  def getLogger(name: String): ILogNode = mainComponent.core.getLogger(name)
  def getConfiguration: Configuration = configuration
  def getDecimalMathContext: MathContext = MathContext.DECIMAL128

  private val clientActions: Map[String, ClientAction2] = new RegularClientActionWiring(this).regularClientActionMap

  component.CustomJavaActionDelegateProvider.customJavaActionDelegates.put(runtime.getConfiguration.getXASId,
    new CustomJavaActionDelegateImpl)

  runtime.getConnector.registerRequestHandler(WebUI.ClientApiPath, new ClientRequestHandler(this, clientActions))
  runtime.getConnector.registerRequestHandler("/", new ResourceRequestHandler(mainComponent))

  /** Development mode only: the dev-tools websocket, with the nanoflow debugger on it handed to the host's module. */
  private val devtools: Option[DevtoolsEndpoint] = Option.when(runtime.getConfiguration.isInDevelopment) {
    val endpoint = new DevtoolsEndpoint(mainComponent, getModelStore.getProject.getDeploymentID)
    val debugger = new NanoflowDebuggerImpl(mainComponent.core, getModelStore.getProject, endpoint.sendInstruction, endpoint.broadcastInstruction)
    endpoint.onSessionConnected(debugger.handleNewSession)
    endpoint.onSessionDisconnected(debugger.handleDisconnectedSession)
    endpoint.onPausedNanoflowMessageReceived(debugger.handlePausedNanoflow)
    runtime.getDebuggerModule.registerFlowDebugger(debugger)
    runtime.getWebSocketContainer.addEndpoint(ServerEndpointConfig.Builder.create(classOf[DevtoolsEndpoint], WebUI.DevtoolsPath)
      .configurator(new ServerEndpointConfig.Configurator {
        override def getEndpointInstance[T](endpointClass: Class[T]): T = endpoint.asInstanceOf[T]
      }).build())
    endpoint
  }

  logger.info(s"Web UI started with ${clientActions.size} client actions")

  /** Tells the dev-tools clients to reload the app, or only its styling; nothing outside development mode. */
  def reloadClients(): Unit = devtools.foreach(_.broadcastInstruction(ReloadInstruction()))
  def updateClientStyling(): Unit = devtools.foreach(_.broadcastInstruction(UpdateStylingInstruction()))
}

object WebUI {
  val ClientApiPath = "/xas/"
  val DevtoolsPath = "/devtools"
}
