/*
 * Builds the web UI once from the runtime's model. Construction runs top-down: it reads the model
 * store into lookup maps, joins three client-action maps into one, registers request handlers, a
 * microflow action and scheduled cleanups with the runtime, and in development mode opens the
 * dev-tools websocket with the nanoflow debugger. The lookup methods then answer from those
 * immutable maps. Every lookup throws a WebUIException for an unknown key, except getGrid, which
 * gives null. Because Scala initializes vals in textual order, moving a field below a line that
 * reads it leaves that line seeing null.
 */
package com.dravivo.webui.internal

import java.math.MathContext

import scala.collection.mutable
import java.util.UUID
import javax.websocket.server.ServerEndpointConfig

import com.dravivo.basis.component.DravivoRuntime
import com.dravivo.logging.ILogNode
import com.dravivo.modelstorage.ProjectModelStore
import com.dravivo.webui.WebUIException
import com.dravivo.webui.actions.client.{ClientAction, ClientAction2, ClientActionNames, ExportAction, InfoAction, RegularClientAction, RegularClientActionWiring}
import com.dravivo.webui.actions.client.internal.LogClientLogsAction
import com.dravivo.webui.actions.client.offline.internal.{CreateGuidsAction, CreatedGuidsManagerImpl, SynchronizationHistoryManager}
import com.dravivo.webui.actions.client.ota.GetOTAInfoAction
import com.dravivo.webui.model.forms.{ModelColumnGrid, ModelFormBase, ModelGrid, ModelPage, ModelRetrievalQuery, ModelRetrievalSchema, ModelWidget}
import com.dravivo.webui.model.navigation.ModelNavigationDocument
import com.dravivo.webui.pages.{AttributeWidgetWithPageNameCollector, PageInformation, PageInformationMapGenerator, SchemaCollector, WidgetSchema}
import com.dravivo.webui.routing.PagesRouter
import com.dravivo.webui.schemas.{DataViewSchema, GridSchema}
import com.dravivo.webui.debugger.NanoflowDebuggerImpl
import com.dravivo.webui.requesthandling.{ClientRequestHandler, FileRequestHandler, ResourceRequestHandler, WebAppManifestHandler}
import com.dravivo.webui.requesthandling.{NativePackagerRequestHandler, TemporaryDocumentManager}
import com.dravivo.logging.LogManager
import com.dravivo.webui.reporting.clientactions.{ReportAction, ReportExcelExportAction, RetrieveParametersAction}
import com.dravivo.webui.reporting.register.ReportRegister
import com.dravivo.webui.requesthandling.{DevtoolsEndpoint, ReloadInstruction, UpdateStylingInstruction}

/**
 * The web UI component, as the host creates it: it registers its request handlers with the host's connector
 * and serves the client API's actions.
 */
class WebUI(runtime: DravivoRuntime) {
  private val mainComponent = runtime.getMainComponent
  /**
   * One node named "WebUI" for the component's own messages; getLogger(name) below fetches a
   * separate node from the core on each call.
   */
  private val logger = mainComponent.core.getLogger("WebUI")
  private val configuration = new Configuration(runtime.getConfiguration)

  def getRuntime: DravivoRuntime = runtime
  def getModelStore: ProjectModelStore = mainComponent.store()
  def getLogger: ILogNode = logger
  def getLogger(name: String): ILogNode = mainComponent.core.getLogger(name)
  def getConfiguration: Configuration = configuration
  /**
   * DECIMAL128 keeps 34 significant digits and rounds half-even, so a division such as 1/3 yields
   * 0.3333… with 34 threes instead of failing on a non-terminating result.
   */
  def getDecimalMathContext: MathContext = MathContext.DECIMAL128
  def getNativeBinaryVersion: Int = configuration.nativeBinaryVersion
  /**
   * Parsed once when Configuration is built, so changing the setting needs a restart.
   */
  def getNativeDependencies: Seq[com.dravivo.webui.actions.client.NativeDependency] = configuration.nativeDependencies

  /**
   * Must stay above pageInformation, widgetSchemas and the schema maps, which all read core while
   * being built.
   */
  private val core = mainComponent.core
  private val modelStore = mainComponent.store()
  private val widgetModules = mutable.LinkedHashSet.empty[String]
  private val pages: Seq[ModelFormBase] = modelStore.getAllOfType(classOf[ModelFormBase])
  /**
   * toMap keeps the last page for a repeated qualified name, so two forms with the same name leave
   * only one reachable by getPage.
   */
  private val pagesByName: Map[String, ModelFormBase] = pages.map(page => page.getQualifiedName -> page).toMap
  private val grids: Map[UUID, ModelGrid] = modelStore.getAllOfType(classOf[ModelGrid]).map(grid => grid.getId -> grid).toMap
  private val modelSchemas: Seq[ModelRetrievalSchema] = modelStore.getAllOfType(classOf[ModelRetrievalSchema])
  private val retrievalQueries: Map[String, ModelRetrievalQuery] =
    modelStore.getAllOfType(classOf[ModelRetrievalQuery]).map(query => query.getQueryId -> query).toMap
  private val pageInformation: Map[UUID, PageInformation] =
    // `this` is handed out while construction is still running, so any field declared below this
    // line (widgetSchemas, pagesRouter, clientActions, devtools) is still null if read through it
    // now.
    PageInformationMapGenerator.generate(this, core, new AttributeWidgetWithPageNameCollector(this).collect(pages))
  private val widgetSchemas: Map[UUID, WidgetSchema] = SchemaCollector.collect(modelSchemas, core)
  /**
   * Only column grids get a schema, so getGridSchema throws for a grid id that getGrid still
   * returns.
   */
  private val gridSchemas: Map[UUID, GridSchema] = grids.values.collect { case grid: ModelColumnGrid => grid.getId -> GridSchema(grid, core) }.toMap
  private val dataViewSchemas: Map[UUID, DataViewSchema] = modelSchemas.map(schema => schema.getId -> new DataViewSchema(schema, core)).toMap
  /**
   * Only the ModelPage instances go to the router; other ModelFormBase kinds are left out.
   */
  private val pagesRouter = new PagesRouter(mainComponent, pages.collect { case page: ModelPage => page }.toBuffer)
  // widgetModules counts only the modules added before this line runs.
  logger.info(s"Read ${pages.size} pages and snippets with ${modelStore.getAllOfType(classOf[ModelWidget]).size} widgets: " +
    s"page information for ${pageInformation.size} widgets, ${widgetSchemas.size} widget schemas, ${gridSchemas.size} grid schemas, " +
    s"${retrievalQueries.size} retrieval queries, ${widgetModules.size} custom widget modules")

  /**
   * For example, getPage("Mod.Missing") throws "Unknown page 'Mod.Missing'"; the kind word only
   * shapes the message.
   */
  private def find[K, V](kind: String, map: Map[K, V], key: K): V = map.getOrElse(key, throw new WebUIException(s"Unknown $kind '$key'"))

  /** A page or snippet by qualified name ("Module.Page"). */
  def getPage(name: String): ModelFormBase = find("page", pagesByName, name)
  def getPagesRouter: PagesRouter = pagesRouter
  def addWidgetModule(widgetId: String): Unit = widgetModules += widgetId
  /** Page information of a data view, list view, grid, drop-down reference selector or reference search field. */
  def getPageInformation(widgetId: UUID): PageInformation = find("widget", pageInformation, widgetId)
  def getSchema(schemaId: UUID): WidgetSchema = find("schema", widgetSchemas, schemaId)
  /** The grid with this id; null when there is none. */
  def getGrid(gridId: UUID): ModelGrid = grids.get(gridId).orNull
  def getGridSchema(gridId: UUID): GridSchema = find("grid", gridSchemas, gridId)
  def getDataViewSchema(schemaId: UUID): DataViewSchema = find("schema", dataViewSchemas, schemaId)
  def getRetrievalQuery(queryId: String): ModelRetrievalQuery = find("retrieval query", retrievalQueries, queryId)
  def getNavigation(): ModelNavigationDocument = modelStore.getNavigationDocument.asInstanceOf[ModelNavigationDocument]

  /** The actions of native and offline clients, beside the wiring's. */
  private val nativeClientActions: Map[String, ClientAction2] = Map(
    ClientActionNames.CreateGuids -> new CreateGuidsAction(this),
    ClientActionNames.Info -> new InfoAction(this),
    ClientActionNames.GetOTAInfo -> new GetOTAInfoAction(this),
    ClientActionNames.LogClientLogs -> RegularClientAction(this, new LogClientLogsAction(this)),
    ClientActionNames.Export -> RegularClientAction(this, ClientAction.fn(() => new ExportAction(mainComponent, this))))
  /** The reports of the navigation, with their data sets; the report actions (by their names) use them. */
  private val reportRegister = new ReportRegister(mainComponent, this)
  // Reports must be registered before the report actions below are built from the same register.
  reportRegister.registerReports()
  /**
   * Each factory is called here once to read the action's name, which becomes the map key; the
   * factory itself is what ClientAction.fn receives.
   */
  private val reportActions: Map[String, ClientAction2] = Seq[() => ClientAction](() => new ReportAction(reportRegister, LogManager),
    () => new ReportExcelExportAction(reportRegister, LogManager), () => new RetrieveParametersAction(reportRegister, LogManager))
    .map(newAction => newAction().getName -> RegularClientAction(this, ClientAction.fn(newAction))).toMap

  /**
   * Map ++ lets the right side win, so a native action overrides a wiring action with the same
   * name, and a report action overrides both.
   */
  private val clientActions: Map[String, ClientAction2] = new RegularClientActionWiring(this).regularClientActionMap ++
    nativeClientActions ++ reportActions

  // The delegate is stored under the runtime's XAS id.
  component.CustomJavaActionDelegateProvider.customJavaActionDelegates.put(runtime.getConfiguration.getXASId,
    new CustomJavaActionDelegateImpl)
  // The registered factory builds a new PushToClientAction from the single argument it is given on
  // each use.
  core.registerMicroflowAction("PushToClient", new com.dravivo.webui.actions.microflow.offline.PushToClientAction(_))

  // Client API requests go through clientActions, so an action absent from that map cannot be
  // called by name.
  runtime.getConnector.registerRequestHandler(WebUI.ClientApiPath, new ClientRequestHandler(this, clientActions))
  runtime.getConnector.registerRequestHandler("/", new ResourceRequestHandler(mainComponent))
  runtime.getConnector.registerRequestHandler(WebUI.ManifestPath, new WebAppManifestHandler(mainComponent, this))
  // The native packager handler exists only in development mode; elsewhere its path is never
  // registered.
  if (runtime.getConfiguration.isInDevelopment)
    runtime.getConnector.registerRequestHandler(WebUI.NativePackagerPath, new NativePackagerRequestHandler(mainComponent, this))

  /** The background cleanup of temporary sync documents, created offline GUIDs and offline sync history, run by the host. */
  Seq(TemporaryDocumentManager.deleteExpired(core, mainComponent.schemeManager()),
    CreatedGuidsManagerImpl.deleteExpired(core, mainComponent.schemeManager(), configuration.offlineCreatedGuidsExpiry),
    SynchronizationHistoryManager.deleteExpired(core, mainComponent.schemeManager(), configuration.offlineSynchronizationHistoryExpiry))
    .foreach(runtime.getManagementActionScheduler.schedule(_, configuration.cleanupInterval))
  // Registered after the cleanups are scheduled; file downloads use FilePath.
  runtime.getConnector.registerRequestHandler(WebUI.FilePath, new FileRequestHandler(this))

  /** Development mode only: the dev-tools websocket, with the nanoflow debugger on it handed to the host's module. */
  private val devtools: Option[DevtoolsEndpoint] = Option.when(runtime.getConfiguration.isInDevelopment) {
    // The endpoint takes the deployment id of the project model.
    val endpoint = new DevtoolsEndpoint(mainComponent, getModelStore.getProject.getDeploymentID)
    val debugger = new NanoflowDebuggerImpl(mainComponent.core, getModelStore.getProject, endpoint.sendInstruction, endpoint.broadcastInstruction)
    // The session and message callbacks are attached before the debugger is registered and the
    // endpoint is added, so no connection reaches the endpoint without them.
    endpoint.onSessionConnected(debugger.handleNewSession)
    endpoint.onSessionDisconnected(debugger.handleDisconnectedSession)
    endpoint.onPausedNanoflowMessageReceived(debugger.handlePausedNanoflow)
    runtime.getDebuggerModule.registerFlowDebugger(debugger)
    // The configurator returns this same instance for every connection, so all dev-tools sessions
    // share one endpoint and its callbacks instead of the container creating new ones.
    runtime.getWebSocketContainer.addEndpoint(ServerEndpointConfig.Builder.create(classOf[DevtoolsEndpoint], WebUI.DevtoolsPath)
      .configurator(new ServerEndpointConfig.Configurator {
        override def getEndpointInstance[T](endpointClass: Class[T]): T = endpoint.asInstanceOf[T]
      }).build())
    endpoint
  }

  // The count is taken after the merge, so names that collided are counted once.
  logger.info(s"Web UI started with ${clientActions.size} client actions")

  /** Tells the dev-tools clients to reload the app, or only its styling; nothing outside development mode. */
  def reloadClients(): Unit = devtools.foreach(_.broadcastInstruction(ReloadInstruction()))
  /**
   * Like reloadClients, this does nothing when devtools is None.
   */
  def updateClientStyling(): Unit = devtools.foreach(_.broadcastInstruction(UpdateStylingInstruction()))
}

/**
 * The paths the handlers above are registered under; "/" goes to the resource handler.
 */
object WebUI {
  val ClientApiPath = "/xas/"
  val DevtoolsPath = "/devtools"
  val ManifestPath = "/manifest.webmanifest"
  val NativePackagerPath = "/n/"
  val FilePath = "/file"
}
