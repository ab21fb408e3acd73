package com.dravivo.webui.internal

import java.math.MathContext

import com.dravivo.basis.component.DravivoRuntime
import com.dravivo.logging.ILogNode
import com.dravivo.modelstorage.ProjectModelStore
import com.dravivo.webui.actions.client.{ClientAction2, RegularClientActionWiring}
import com.dravivo.webui.requesthandling.{ClientRequestHandler, ResourceRequestHandler}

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
  logger.info(s"Web UI started with ${clientActions.size} client actions")
}

object WebUI {
  val ClientApiPath = "/xas/"
}
